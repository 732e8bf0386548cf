/*
 * Lets the user save a backup to a document they pick and restore from one. BackupCard remembers
 * the coroutine scope, the status message and the pending export text, registers a JSON
 * create-document launcher and an open-document launcher, and hands them to BackupSection. Export
 * starts through launchBackupExport, which receives the launcher, the message and the pending
 * state; the two callback objects receive the picked Uri, or null when the picker is cancelled.
 * saveBackup and importBackup turn a write, or a read plus restore, into one string resource id in
 * the shared message state, which BackupSection shows below its buttons.
 */
package eu.dorrolix.app.ui.settings

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.data.readTextFile
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.overview.RestoreOutcome
import eu.dorrolix.app.ui.plan.launchBackupExport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Backup card: saves all settings and the diary to a picked file and restores from one. */
@Composable
fun BackupCard(model: OverviewViewModel) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // message holds a string resource id, or null when nothing is to be shown. Both this and the
    // pending export text survive recomposition through remember.
    val message = remember { mutableStateOf<Int?>(null) }
    val pendingExport = remember { mutableStateOf<String?>(null) }
    // The export callback gets the pending text and the message state, so the text prepared before
    // the picker opens is still at hand when the Uri comes back.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json"), BackupCardUriCallback(scope, pendingExport, context, message),
    )
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(), BackupCardRestoreCallback(scope, context, model, message),
    )
    BackupSection(scope, model, exportLauncher, importLauncher, message, pendingExport)
}

@Composable
fun BackupSection(
    scope: CoroutineScope,
    model: OverviewViewModel,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    message: MutableState<Int?>,
    pendingExport: MutableState<String?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            stringResource(R.string.backup_lead),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Button(onClick = {
            scope.launch {
                // The old message is cleared before each export, so a stale saved or failed line
                // does not stay beside a new attempt.
                message.value = null
                // The engine names the file that the create-document picker suggests.
                launchBackupExport(exportLauncher, model, message, pendingExport)
            }
        }) {
            Text(stringResource(R.string.backup_export))
        }
        // The picker offers JSON and plain-text documents; the read below does not check the
        // content type itself.
        OutlinedButton(onClick = { importLauncher.launch(arrayOf("application/json", "text/plain")) }) {
            Text(stringResource(R.string.backup_import))
        }
        // Only a non-null id is shown, resolved through stringResource on each recomposition.
        message.value?.let {
            Text(
                stringResource(it),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/** Writes the backup text to the picked file and reports saved or failed. */
internal suspend fun saveBackup(context: Context, uri: Uri, content: String, status: MutableState<Int?>) {
    // The status is set only after the write returns true or false; a false result shows the
    // failure text.
    status.value = if (writeExportText(context, uri, content)) R.string.backup_saved else R.string.backup_save_failed
}

/** Reads the picked file, restores it through the view model and reports the outcome. */
internal suspend fun importBackup(context: Context, uri: Uri, model: OverviewViewModel, status: MutableState<Int?>) {
    // The read runs on the IO dispatcher. Only the second element of readTextFile's pair is kept
    // as the text, so a null result yields null here.
    val text = withContext(Dispatchers.IO) { readTextFile(context, uri)?.second }
    // A null text maps straight to FAILED without calling the model; otherwise restoreBackup's
    // outcome picks the message resource.
    status.value = when (if (text == null) RestoreOutcome.FAILED else model.restoreBackup(text)) {
        RestoreOutcome.DONE -> R.string.restore_done
        RestoreOutcome.NOT_A_BACKUP -> R.string.restore_not_backup
        RestoreOutcome.NEWER_VERSION -> R.string.restore_newer
        RestoreOutcome.FAILED -> R.string.restore_failed
    }
}
