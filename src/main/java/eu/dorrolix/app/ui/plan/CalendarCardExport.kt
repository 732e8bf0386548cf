/*
 * Writes a calendar export, then reports the outcome through a Compose state that observers read
 * once the write finishes.
 */
package eu.dorrolix.app.ui.plan

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import eu.dorrolix.app.core.ExportFile
import eu.dorrolix.app.ui.settings.ExportMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
    // Despite its name, failed also receives success messages. A failed write wins over the
    // windows flag, so written=true with windows=false yields Hours(file.rows).
    failed.value = when {
        !written -> ExportMessage.Failed
        windows -> ExportMessage.Log(file.rows)
        else -> ExportMessage.Hours(file.rows)
    }
}
