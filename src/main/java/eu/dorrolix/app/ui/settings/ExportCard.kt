package eu.dorrolix.app.ui.settings

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import eu.dorrolix.app.R
import eu.dorrolix.app.core.ExportFile
import eu.dorrolix.app.core.ExportFiles
import eu.dorrolix.app.ui.overview.OverviewViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Export card: the hours as CSV, the day as JSON and the diary log, each saved to a file the user
 * picks. Without a loaded day ([enabled] false) the buttons are off and a hint says why.
 */
@Composable
fun ExportCard(model: OverviewViewModel, enabled: Boolean) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val message = remember { mutableStateOf<ExportMessage?>(null) }
    val pending = remember { mutableStateOf<Pair<ExportFile, Boolean>?>(null) }
    val saveJson = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json"), ExportCardSaveCallback(scope, pending, context, message),
    )
    val saveCsv = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv"), ExportCardSaveCallback(scope, pending, context, message),
    )
    if (!enabled) SettingsTextContent(6)()
    Button(ExportCardExportLambda(scope, saveJson, saveCsv, model, message, pending, 0), enabled = enabled) {
        Text(stringResource(R.string.export_csv))
    }
    OutlinedButton(ExportCardExportLambda(scope, saveJson, saveCsv, model, message, pending, 1), enabled = enabled) {
        SettingsTextContent(1)()
    }
    OutlinedButton(ExportCardExportLambda(scope, saveJson, saveCsv, model, message, pending, 2), enabled = enabled) {
        SettingsTextContent(2)()
    }
    message.value?.let {
        val text = when (it) {
            is ExportMessage.Hours -> pluralStringResource(R.plurals.export_hours, it.rows, it.rows)
            is ExportMessage.Log -> pluralStringResource(R.plurals.export_log_rows, it.rows, it.rows)
            else -> stringResource(R.string.export_failed)
        }
        Text(text, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Builds the files and opens the save picker in [this] scope; see [exportCardFile]. */
internal fun CoroutineScope.export(
    saveJson: ManagedActivityResultLauncher<String, Uri?>,
    saveCsv: ManagedActivityResultLauncher<String, Uri?>,
    model: OverviewViewModel,
    message: MutableState<ExportMessage?>,
    pending: MutableState<Pair<ExportFile, Boolean>?>,
    pick: (ExportFiles) -> ExportFile?,
    json: Boolean = false,
    isLog: Boolean = false,
) {
    launch { exportCardFile(pick, isLog, json, saveJson, saveCsv, model, message, pending) }
}

/**
 * Takes the pending file once the picker returns. A cancelled picker (null [uri]) drops it without
 * a message; otherwise the file is written and the result shown.
 */
internal fun savePending(
    scope: CoroutineScope,
    pending: MutableState<Pair<ExportFile, Boolean>?>,
    context: Context,
    message: MutableState<ExportMessage?>,
    uri: Uri?,
) {
    val (file, isLog) = pending.value ?: return
    pending.value = null
    if (uri == null) return
    scope.launch { saveExport(context, uri, file, isLog, message) }
}

/**
 * Schreibt die Exportdatei im IO-Kontext in die URI und setzt danach die passende Meldung.
 */
internal suspend fun saveExport(
    context: Context,
    uri: Uri,
    file: ExportFile,
    isLog: Boolean,
    message: MutableState<ExportMessage?>,
) {
    val written = withContext(Dispatchers.IO) { writeExportFile(context, uri, file) }
    message.value = when {
        !written -> ExportMessage.Failed.INSTANCE
        isLog -> ExportMessage.Log(file.rows)
        else -> ExportMessage.Hours(file.rows)
    }
}
