package eu.dorrolix.app.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import eu.dorrolix.app.core.ExportFile
import kotlinx.coroutines.CoroutineScope

/**
 * Callback fired when a save launcher returns a URI.
 *
 */
class ExportCardSaveCallback(
    private val scope: CoroutineScope,
    private val pending: MutableState<Pair<ExportFile, Boolean>?>,
    private val context: Context,
    private val message: MutableState<ExportMessage?>,
) : (Uri?) -> Unit {
    /**
     * A null uri is passed on unchanged, together with the pending file, to savePending.
     */
    override fun invoke(uri: Uri?) {
        savePending(scope, pending, context, message, uri)
    }
}
