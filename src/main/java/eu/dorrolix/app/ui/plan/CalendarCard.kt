/*
 * Offers calendar export of the planned session or the training windows and shows whether the last
 * export failed. CalendarCard keeps a failure flag across recompositions and builds a
 * CalendarCardContent, whose invoke draws the text, up to two buttons and the messages. Each
 * button gets a CalendarExportAction holding the scope, the context, the entry builder and the
 * shared flag. writeAndOpenCalendar builds the .ics text, writes it to the cache, offers it to
 * other apps as a content URI and then sets the flag. calendarCardExport wraps that call as a
 * block for launch.
 */
package eu.dorrolix.app.ui.plan

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import eu.dorrolix.app.R
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * The calendar card: the session button (showDay) exports the planned session, the windows button
 * (showTomorrow) the training windows with it.
 */
@Composable
internal fun CalendarCard(
    showDay: Boolean,
    showTomorrow: Boolean,
    writeEntry: suspend (Boolean) -> String,
) {
    // The flag is held with remember, so it lasts across recompositions but not across a
    // configuration change.
    val showFailure = remember { mutableStateOf(false) }
    // A fresh content object is built on each composition and drawn at once through its invoke
    // operator.
    CalendarCardContent(showDay, rememberCoroutineScope(), writeEntry, LocalContext.current, showTomorrow, showFailure)()
}

/**
 * The class only carries the card's inputs; invoke is the composable part, and it shares
 * showFailure with every export action it creates.
 */
class CalendarCardContent(
    val showDay: Boolean,
    val scope: CoroutineScope,
    val writeEntry: suspend (Boolean) -> String,
    val snackContext: Context,
    val showTomorrow: Boolean,
    val showFailure: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            Text(stringResource(R.string.plan_calendar_text), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            if (showDay) {
                // The action is kept while the scope, the builder and the context stay the same; 0
                // is used for the session button.
                val onClick = remember(scope, writeEntry, snackContext) {
                    CalendarExportAction(scope, snackContext, writeEntry, showFailure, 0)
                }
                OutlinedButton(onClick) { Text(stringResource(R.string.plan_calendar_session)) }
            }
            if (showTomorrow) {
                // The same as the session button, but with 1 for the windows button.
                val onClick = remember(scope, writeEntry, snackContext) {
                    CalendarExportAction(scope, snackContext, writeEntry, showFailure, 1)
                }
                OutlinedButton(onClick) { Text(stringResource(R.string.plan_calendar_windows)) }
            }
            // With neither flag set, a note replaces the buttons.
            if (!showDay && !showTomorrow) {
                Text(stringResource(R.string.plan_calendar_nothing))
            }
            // The error line stays until a later export succeeds and clears the flag.
            if (showFailure.value) {
                Text(stringResource(R.string.plan_calendar_failed), color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/** The export on the card's scope: [writeAndOpenCalendar] as the block that launch runs. */
internal fun calendarCardExport(
    context: Context,
    build: suspend (Boolean) -> String,
    windows: Boolean,
    failed: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = { writeAndOpenCalendar(context, build, windows, failed) }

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
            // Any error from the builder other than cancellation becomes null, which counts as a
            // failed export.
            build(windows)
        } catch (e: CancellationException) {
            // A cancelled export is no failure: the cancellation goes on.
            throw e
        } catch (e: Throwable) {
            null
        }
    val opened =
        if (ics == null) {
            false
        } else {
            // Each export overwrites the same file in a cache subfolder; mkdirs creates the folder
            // the first time.
            val file = File(File(context.cacheDir, "kalender").also { it.mkdirs() }, "dorrolix.ics")
            file.writeText(ics)
            // The authority must match a FileProvider the app declares, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.dateien", file)
            try {
                // The chooser needs NEW_TASK because the context need not be an activity. The read
                // grant lets the chosen app open the content URI.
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
    // The flag is written on every run, so a successful export clears an earlier failure.
    failed.value = !opened
}
