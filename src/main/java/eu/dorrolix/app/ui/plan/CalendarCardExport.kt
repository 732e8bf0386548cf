package eu.dorrolix.app.ui.plan

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import eu.dorrolix.app.core.ExportFile
import eu.dorrolix.app.ui.settings.ExportMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Baut den Kalender, speichert ihn im Cache und bietet ihn als Content-URI zum Oeffnen an;
 * der State zeigt an, ob das fehlgeschlagen ist.
 */
internal suspend fun writeAndOpenCalendar(
    context: Context,
    build: suspend (Boolean) -> String,
    windows: Boolean,
    failed: MutableState<Boolean>,
) {
    val ics =
        try {
            build(windows)
        } catch (e: Throwable) {
            null
        }
    val opened =
        if (ics == null) {
            false
        } else {
            // Each export overwrites the same cache file; mkdirs creates the folder on first use.
            val file = File(File(context.cacheDir, "kalender").also { it.mkdirs() }, "dorrolix.ics")
            file.writeText(ics)
            // The authority is the package name plus ".dateien"; the file must lie under a path
            // that provider shares.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.dateien", file)
            try {
                // NEW_TASK lets a non-activity context start the chooser; the read grant lets the
                // chosen app open the URI.
                context.startActivity(
                    Intent
                        .createChooser(
                            Intent(Intent.ACTION_VIEW)
                                .setDataAndType(uri, "text/calendar")
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                            null,
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        }
    // Set on every call, so a later success clears an earlier failure.
    failed.value = !opened
}

/**
 * Schreibt die Exportdatei im IO-Kontext in die URI und setzt danach die passende Meldung.
 */
internal suspend fun exportCalendarMessage(
    context: Context,
    uri: Uri,
    file: ExportFile,
    windows: Boolean,
    failed: MutableState<ExportMessage?>,
) {
    val written = withContext(Dispatchers.IO) { exportCardWrittenOk(context, uri, file) }
    failed.value = when {
        !written -> ExportMessage.Failed
        windows -> ExportMessage.Log(file.rows)
        else -> ExportMessage.Hours(file.rows)
    }
}
