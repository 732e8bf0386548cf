/*
 * Builds two Compose pieces of the diary screen: the import card body and the session list. The
 * import card body is a ColumnScope lambda that the caller places in its own column. The card only
 * shows the state it is handed, so whoever owns the launcher handles the picked file and feeds
 * back the importing flag, done message and fallback note. DiarySection reads a Diary snapshot,
 * shows a heading, summary stats and up to ten rows, and reports deletions by session id through
 * onDelete.
 */
package eu.dorrolix.app.ui.diary

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import eu.dorrolix.app.R
import eu.dorrolix.app.core.Diary
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.theme.SignalColors

import java.util.Locale


/**
 * Returns a lambda rather than emitting UI, so it must be invoked inside a ColumnScope; each null
 * message argument simply hides its line.
 */
internal fun importCardContent(
    launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    importing: Boolean,
    importDoneMessage: String?,
    importFallbackNote: String?,
): @Composable ColumnScope.() -> Unit =
    {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Muted(stringResource(R.string.import_lead))
            // The button is disabled while importing so no second launch starts mid-import; the
            // MIME list includes the wildcard, so the filter is not limited to JSON.
            OutlinedButton(
                onClick = {
                    launcher.launch(
                        arrayOf(
                            "application/json",
                            "*/*",
                            "application/octet-stream",
                        ),
                    )
                },
                enabled = !importing,
                content = importButtonLabel(importing),
            )
            if (importDoneMessage != null) {
                Text(
                    importDoneMessage,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The note text fills the argument of the import_fallback_place string.
            if (importFallbackNote != null) {
                Small(stringResource(R.string.import_fallback_place, importFallbackNote))
            }
        }
    }

/** The import button's label, busy while importing (DiaryButtonLabel kind 0; that file also holds the plan's). */
private fun importButtonLabel(importing: Boolean): @Composable RowScope.() -> Unit = {
    Text(stringResource(if (importing) R.string.import_busy else R.string.import_choose))
}

@Composable
fun DiarySection(
    diary: Diary,
    fmt: UnitFormat,
    scheme: SignalColors,
    onDelete: (String) -> Unit,
    sportLabels: Map<String, String>,
    intensityLabels: Map<String, String>
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The heading switches to entries_title_last once there are more than ten sessions,
        // matching the take(10) cut below.
        Heading(
            stringResource(
                if (diary.sessions.size > 10) R.string.entries_title_last else R.string.entries_title
            )
        )

        val stats = diary.stats
        if (stats != null) {
            // Hours are rounded from minutes: totalMin 150 gives 2.5, and Math.round makes 3.
            // Locale.ROOT keeps a dot in the intensity, so 3.27 shows as 3.3 on any device.
            // stats.count both picks the plural form and fills the first placeholder.
            Muted(
                pluralStringResource(
                    R.plurals.entries_stats, stats.count,
                    stats.count,
                    Math.round(stats.totalMin / 60.0).toInt(),
                    fmt.temp(stats.avgWbgt, 1),
                    "%.1f".format(Locale.ROOT, stats.avgIntensity)
                )
            )
        }

        // The placeholder depends only on the session list being empty; the stats line above
        // depends only on stats being non-null.
        if (diary.sessions.isEmpty()) {
            Muted(stringResource(R.string.entries_empty))
        }

        // Only the ten most recent sessions are listed.
        diary.sessions.take(10).forEach { e ->
            HorizontalDivider()

            // Clipping before background makes the heat colour fill the rounded square; in the
            // reverse order, the corners would stay square.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Heat marker of the session
                Box(
                    Modifier
                        .width(10.dp)
                        .height(10.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(scheme.ofHeat(e.heat))
                )

                // weight(1f) gives the text column all leftover width, which keeps the delete
                // button at the row's end.
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    // Sport and intensity labels fall back to the raw key when the maps lack it;
                    // intensity is looked up by its toString form.
                    Text(
                        stringResource(
                            R.string.entries_line,
                            e.date.shortDate(),
                            sportLabels[e.sport] ?: e.sport, e.durationMin
                        ),
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Small(
                        stringResource(
                            R.string.entries_detail,
                            intensityLabels[e.intensity.toString()] ?: e.intensity.toString(),
                            fmt.temp(e.wbgt, 1), e.score
                        )
                    )
                    // A note line appears only when the session has one.
                    e.note?.let { Small(it) }
                }
                // The row only reports the id; it goes away when the caller supplies an updated
                // diary.
                IconButton(onClick = { onDelete(e.id) }) {
                    Icon(
                        Icons.Default.Delete,
                        stringResource(R.string.entry_delete),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

