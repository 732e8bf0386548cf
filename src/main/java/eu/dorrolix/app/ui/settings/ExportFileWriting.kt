package eu.dorrolix.app.ui.settings

import android.content.Context
import android.net.Uri
import eu.dorrolix.app.core.ExportFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes the content of [file] to [uri].
 */
internal suspend fun writeExportFile(context: Context, uri: Uri, file: ExportFile,) = writeTextFile(context, uri, file.content)

/** Writes [text] to [uri]. */

internal suspend fun writeExportText(context: Context, uri: Uri, text: String,) = writeTextFile(context, uri, text)

/** Writes [text] to [uri] in the IO context; false when the file cannot be opened or written. */
internal suspend fun writeTextFile(context: Context, uri: Uri, text: String): Boolean = withContext(Dispatchers.IO) {
    try {
        // "wt" truncates, so a shorter text does not leave the end of an older file behind.
        context.contentResolver.openOutputStream(uri, "wt")!!.bufferedWriter(Charsets.UTF_8).use { it.write(text) }
        true
    } catch (e: Exception) {
        false
    }
}

/* Copy of Compose foundation CoreTextField's TextFieldCursorHandle pointer job; the library serves it.
import androidx.compose.foundation.text.`CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches the two gesture coroutines of a text field cursor handle. */

internal fun launchCursorHandles(scope: CoroutineScope, pointerScope: PointerInputScope, observer: TextDragObserver,): Job {
    // The first job is launched but not returned. Cancelling the returned job stops only the
    // second coroutine.
    scope.launch(block = `CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`(pointerScope, observer, null, 1))
    return scope.launch(block = `CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`(pointerScope, observer, null, 2))
}
*/
