/*
 * Runs one of three exports when an export button is clicked. The scope, both save launchers, the
 * view model and the two shared states go unchanged to scope.export. The variant only decides
 * which picker is passed and whether json or isLog is set.
 */
package eu.dorrolix.app.ui.settings

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import android.net.Uri
import eu.dorrolix.app.core.ExportFile
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.data.exportCsv
import eu.dorrolix.app.data.exportJson
import eu.dorrolix.app.data.exportLog
import kotlinx.coroutines.CoroutineScope

/**
 * Click handler for the export buttons in `ExportCard`; [variant] selects
 * which file is picked and whether it is saved as log or as JSON.
 *
 */
class ExportCardExportLambda(
    private val scope: CoroutineScope,
    private val saveJson: ManagedActivityResultLauncher<String, Uri?>,
    private val saveCsv: ManagedActivityResultLauncher<String, Uri?>,
    private val model: OverviewViewModel,
    private val message: MutableState<ExportMessage?>,
    private val pending: MutableState<Pair<ExportFile, Boolean>?>,
    private val variant: Int,
) : () -> Unit {
    override fun invoke() {
        // Only 0 and 1 are matched exactly, so every other variant, negative ones included, takes
        // the log branch.
        when (variant) {
            0 -> scope.export(saveJson, saveCsv, model, message, pending, exportCsv)
            1 -> scope.export(saveJson, saveCsv, model, message, pending, exportJson, json = true)
            else -> scope.export(saveJson, saveCsv, model, message, pending, exportLog, isLog = true)
        }
    }
}
