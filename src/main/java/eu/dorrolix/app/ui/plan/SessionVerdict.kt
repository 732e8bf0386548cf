/*
 * Shows the verdict for an evaluated session: the worst hour's day, clock and score, coloured by
 * its rating, then that hour's hard stops and the forecast reliability note. StopList maps each
 * known stop key to a localized string and falls back to the raw key for any other value.
 */
package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.ui.diary.Small
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.SessionEvaluation
import eu.dorrolix.app.ui.overview.clockOf
import eu.dorrolix.app.ui.overview.dayLabel
import eu.dorrolix.app.ui.theme.LocalSignalColors

/** The evaluated session: its weakest hour with that hour's hard stops, then how reliable the forecast is. */
@Composable
internal fun SessionVerdict(evaluation: SessionEvaluation, time: String) = Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
    // Nothing about the worst hour is drawn when worst is null, but the reliability note below is
    // still shown if present.
    evaluation.worst?.let { worst ->
        Text(
            stringResource(R.string.plan_session_worst, dayLabel(worst.time, time), clockOf(worst.time), worst.score),
            color = LocalSignalColors.current.of(worst.rating), fontWeight = FontWeight.SemiBold,
        )
        // The stop list, title included, appears only when the worst hour has at least one hard
        // stop.
        if (worst.hardStops.isNotEmpty()) StopList(worst.hardStops)
    }
    evaluation.reliabilityNote?.let { Small(it) }
}

/** The hard stops by their texts. */
@Composable
internal fun StopList(items: List<String>) {
    val title = stringResource(R.string.verdict_stop_title)
    val titleStyle = MaterialTheme.typography.bodyMedium
    Text(title, fontWeight = FontWeight.SemiBold, style = titleStyle)
    // unknown stop reasons are shown by their key
    for (item in items) {
        val key = item
        // Keys are matched as exact strings, so a known key written in another case or spelling
        // falls to the else branch and is shown verbatim.
        val text = when (key) {
            "gewitter" -> {
                stringResource(R.string.stop_gewitter)
            }
            "orkanboeen" -> {
                stringResource(R.string.stop_orkanboeen)
            }
            "sturm" -> {
                stringResource(R.string.stop_sturm)
            }
            "starkregen" -> {
                stringResource(R.string.stop_starkregen)
            }
            "konvektion" -> {
                stringResource(R.string.stop_konvektion)
            }
            "gefrierender-regen" -> {
                stringResource(R.string.stop_gefrierender_regen)
            }
            "kaelte-extrem" -> {
                stringResource(R.string.stop_kaelte_extrem)
            }
            "hitze-schwarz" -> {
                stringResource(R.string.stop_hitze_schwarz)
            }
            else -> {
                key
            }
        }
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}
