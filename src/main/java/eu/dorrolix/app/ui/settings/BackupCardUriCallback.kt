/*
 * Two picker callbacks hand the chosen Uri, along with context and the status holder, to
 * saveBackup or importBackup inside a coroutine launched on the given scope; the save callback
 * also takes the pending content from state.
 */
package eu.dorrolix.app.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import eu.dorrolix.app.ui.overview.OverviewViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Schreiben der gewählten Sicherungsdatei. */
internal class BackupCardUriCallback(
    private val scope: CoroutineScope,
    private val state: MutableState<String?>,
    private val context: Context,
    private val status: MutableState<Int?>
) : (Uri?) -> Unit {
    override fun invoke(target: Uri?) {
        val content = state.value
        // The content is cleared before the null checks, so a cancelled picker still discards it
        // and a later pick cannot reuse it.
        state.value = null
        if (target == null || content == null) return
        scope.launch { saveBackup(context, target, content, status) }
    }
}

/** Verarbeitet die gewählte Sicherungsdatei. */
internal class BackupCardRestoreCallback(
    private val scope: CoroutineScope,
    private val context: Context,
    private val model: OverviewViewModel,
    private val status: MutableState<Int?>
) : (Uri?) -> Unit {
    override fun invoke(source: Uri?) {
        // A null source means nothing was picked, so no coroutine is launched.
        if (source == null) return
        scope.launch { importBackup(context, source, model, status) }
    }
}
