/*
 * Draws the heat alert card. A subject line names either the planned session's day and start or
 * the current forecast hour, followed by the alert's title and messages and then the length
 * suggestion. The length the user last applied is kept only in remembered state, so its
 * confirmation shows at once, before any reload reflects it.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.AlertInfo
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.ui.theme.LocalSignalColors
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.SwCard
import java.time.LocalDateTime
import eu.dorrolix.app.ui.overview.dayName as dayLabel

/** The heat alert for the planned session or the coming hours, with its suggested length. */
@Composable
fun AlertCard(overview: DayOverview, alert: AlertInfo, onApply: (Int) -> Unit) = SwCard(Modifier.fillMaxWidth(), contentPadding = 0.dp) {
    // The accent colour follows the alert level and tints the subject label.
    val accent = LocalSignalColors.current.ofHeat(alert.level)
    // Remembered without keys, so an applied value stays shown across recompositions even if the
    // alert changes.
    val applied = remember { mutableStateOf<Int?>(null) }
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val session = overview.session
        val time = overview.time
        val subject =
            if (session != null) {
                // Characters 11 to 15 of the ISO start are its HH:mm, so "…T07:30:00" gives
                // "07:30". startIso must be at least 16 characters long.
                stringResource(
                    R.string.alert_subject_session,
                    dayLabel(session.startIso, time),
                    session.startIso.substring(11, 16),
                )
            } else {
                // Without a session, the subject is the hour starting at time, e.g. 14:00–15:00.
                stringResource(R.string.alert_subject_now, hourRange(time))
            }
        MicroLabel(subject, color = accent)
        Text(
            text = alert.title,
            modifier = Modifier.semantics { heading() },
            style = MaterialTheme.typography.titleMedium,
        )
        for (message in alert.messages) {
            Text(
                text = "· $message",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        val suggestedMinutes = alert.suggestedMinutes
        // There are three cases. Null shows no suggestion at all. 0 shows the no-duration text
        // with the alternative. Any other value, such as 45, shows an apply button for 45 minutes
        // plus the planned length.
        if (suggestedMinutes == null || suggestedMinutes != 0) {
            if (suggestedMinutes != null) {
                // The click reports the minutes upward and records them for the confirmation
                // below.
                Button(
                    onClick = {
                        onApply(suggestedMinutes)
                        applied.value = suggestedMinutes
                    },
                ) {
                    Text(stringResource(R.string.alert_apply, suggestedMinutes))
                }
                Text(
                    text = stringResource(R.string.alert_planned, alert.plannedMinutes),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            Text(
                text = stringResource(R.string.alert_no_duration, alert.alternative),
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        val value = applied.value
        if (value != null) {
            Text(
                text = stringResource(R.string.alert_applied, value),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Shown in every case, below the suggestion.
        Text(
            text = stringResource(R.string.alert_where_to_change),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** The forecast hour starting at [time], as "HH:mm–HH:mm". */
internal fun hourRange(time: String): String =
    clockOf(time) + "–" + clockOf(LocalDateTime.parse(time.substring(0, 16)).plusHours(1).format(ISO_MINUTES))
