package eu.dorrolix.app.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.text.`CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.ui.input.pointer.PointerInputScope
import eu.dorrolix.app.core.ExportFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Writes the content of [file] to [uri].
 */
internal suspend fun writeExportFile(context: Context, uri: Uri, file: ExportFile,) = writeTextFile(context, uri, file.content)

/** Writes [text] to [uri]. */

internal suspend fun writeExportText(context: Context, uri: Uri, text: String,) = writeTextFile(context, uri, text)

/** Launches the two gesture coroutines of a text field cursor handle. */

internal fun launchCursorHandles(scope: CoroutineScope, pointerScope: PointerInputScope, observer: TextDragObserver,): Job {
    // The first job is launched but not returned. Cancelling the returned job stops only the
    // second coroutine.
    scope.launch(block = `CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`(pointerScope, observer, null, 1))
    return scope.launch(block = `CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`(pointerScope, observer, null, 2))
}
