package eu.dorrolix.app.ui.settings

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import android.net.Uri
import eu.dorrolix.app.core.ExportFile
import eu.dorrolix.app.core.ExportFiles
import eu.dorrolix.app.ui.overview.OverviewViewModel
import kotlin.coroutines.cancellation.CancellationException

/**
 * Builds the export files and picks one; on success remembers it as pending
 * and starts the JSON or CSV save launcher with its file name, otherwise
 * reports a failure.
 *
 */
internal suspend fun exportCardFile(pick: (ExportFiles) -> ExportFile?, isLog: Boolean, json: Boolean, saveJson: ManagedActivityResultLauncher<String, Uri?>, saveCsv: ManagedActivityResultLauncher<String, Uri?>, viewModel: OverviewViewModel, message: MutableState<ExportMessage?>, pending: MutableState<Pair<ExportFile, Boolean>?>,) {
    // An exception from exportFiles() and a null result from pick both end in Failed.
    // A cancelled export is no failure and ends the coroutine.
    val file = try {
        viewModel.exportFiles()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }?.let(pick)
    if (file == null) {
        // Building or picking the file failed.
        message.value = ExportMessage.Failed.INSTANCE
    } else {
        // Set before launching so the save callback finds the file and its log flag when the URI
        // returns.
        pending.value = file to isLog
        if (json) saveJson.launch(file.filename) else saveCsv.launch(file.filename)
    }
}
