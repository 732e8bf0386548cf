/*
 * Lays out the body of the best-time card: session controls, a divider, then one of four states
 * picked from the selected evaluation, its hour summary and a fallback window, and finally a link
 * row. BestTimeCard supplies the inputs, with the summary set to the session's weakest hour and
 * the window set to hard before easy. The state area is merged into one accessibility node, while
 * the controls and the link stay separate nodes.
 */
package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.ui.diary.Muted
import eu.dorrolix.app.ui.diary.Small
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.HourSummary
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.SessionEvaluation
import eu.dorrolix.app.core.TrainingWindow
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.SignalColors
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlin.math.roundToInt

@Composable
internal fun ColumnScope.BestTimeSwCardContent(o: DayOverview, L: Labels, selEvaluation: SessionEvaluation?, durationMin: Int, onStart: (String) -> Unit, onClearStart: () -> Unit, onMinutes: (Int) -> Unit, selSummary: HourSummary?, selWindow: TrainingWindow?, onLink: () -> Unit, colors: SignalColors) {
    // The 20 dp padding is applied here because BestTimeCard creates its SwCard with zero content
    // padding.
    Column(Modifier.padding(20.dp)) {
    MicroLabel(stringResource(R.string.plan_session_title))
    // The selected start is null when no session is evaluated. The controls also receive the
    // hourly list and a local "now" built from the overview's clock and UTC offset.
    SessionControls(o.hours, L, o.time, localNowIso(o.nowMs, o.utcOffsetSeconds, o.time), selEvaluation?.startIso, durationMin,
        onStart, onClearStart, onMinutes,
        Modifier.padding(top = 8.dp),
    )
    HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp), color = MaterialTheme.colorScheme.outlineVariant)

    // Merge descendants so a screen reader reads the whole panel as one phrase instead
    // of many sibling nodes.
    Column(Modifier.semantics(mergeDescendants = true) {}) {
    // A session is shown in full only when it has both an evaluation and a rated weakest hour.
    if (selEvaluation != null && selSummary != null) {
        val session = selEvaluation.startIso
        val score = selSummary.score
        val rating = selSummary.rating
        MicroLabel(stringResource(R.string.best_session))
        // When Labels has no text for the rating, the enum name is shown instead.
        BigTime(dayName(session, o.time), clockOf(session), "${L?.rating?.get(rating) ?: rating.name} · $score",
            colors.of(rating))
        // The reliability note is appended after a space only when the evaluation has one.
        // Otherwise nothing is added.
        Small(stringResource(R.string.best_worst_hour, clockOf(selSummary.time), L?.rating?.get(rating) ?: rating.name, score) + (selEvaluation.reliabilityNote?.let { " $it" } ?: ""))
        // The first 13 characters of an ISO timestamp are the date and the hour. A window starting
        // in the same hour as the session, even at another minute, is therefore not offered as a
        // better choice.
        if (selWindow != null && selWindow.startIso.take(13) != session.take(13)) {
            val alternative = selWindow.startIso
            Text(buildAnnotatedString {
                append("${stringResource(R.string.best_better)} ")
                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append("${dayName(alternative, o.time).lowercase()} ${clockOf(alternative)}–${clockOf(selWindow.endIso)}")
                }
                withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurfaceVariant)) {
                    append(" · Ø ${selWindow.avgScore}")
                }
            }, modifier = Modifier.padding(top = 6.dp), style = MaterialTheme.typography.bodyMedium)
        }
    } else if (selEvaluation != null) {
        // An evaluation without a summary has no weakest hour to rate, so only a muted notice is
        // shown.
        MicroLabel(stringResource(R.string.best_session))
        Muted(stringResource(R.string.best_unanswered))
    } else if (selWindow != null) {
        val start = selWindow.startIso
        // The hard title is used whenever a hard window exists, which matches the hard-before-easy
        // choice made in BestTimeCard.
        MicroLabel(stringResource(if (o.hardWindow != null) R.string.best_title_hard else R.string.best_title_easy, 72))
        // The tint comes from the hour whose time string equals the window start exactly. If no
        // hour matches, it falls back to onSurfaceVariant.
        val startHour = o.hours.find { it.time == start }
        val tint = startHour?.let { colors.of(it.rating) } ?: MaterialTheme.colorScheme.onSurfaceVariant
        BigTime(dayName(start, o.time), "${clockOf(start)}–${clockOf(selWindow.endIso)}", "Ø ${selWindow.avgScore}", tint)
        // Hours from now until the window starts; null without a clock or on an unparsable start.
        val hoursAhead = o.nowMs?.let { now ->
            runCatching {
                // The first 16 characters (date, hour and minute) are read at the overview's UTC
                // offset and converted to epoch milliseconds. Dividing the gap to now by 3.6e6 ms
                // per hour gives, for example, 30.4 hours ahead.
                LocalDateTime.parse(start.substring(0, 16)).toEpochSecond(ZoneOffset.ofTotalSeconds(o.utcOffsetSeconds)) * 1000
            }.getOrNull()?.let { (it - now) / 3.6e6 }
        }
        if (hoursAhead != null) {
            // A start that has already passed, for example -2.0, is clamped to 0 and so shows the
            // "good now" text. A value of 30.4 rounds to 30 and falls in the limited band.
            val hours = hoursAhead.roundToInt().coerceAtLeast(0)
            Small(
                when {
                    hoursAhead <= 24.0 && hours < 1 -> stringResource(R.string.reliability_good_now)
                    hoursAhead <= 24.0 -> stringResource(R.string.reliability_good, hours)
                    hoursAhead <= 48.0 -> stringResource(R.string.reliability_limited, hours)
                    else -> stringResource(R.string.reliability_uncertain, 72)
                }
            )
        }
    } else {
        MicroLabel(stringResource(R.string.windows_best_title))
        // The text is given the number of hourly entries that were checked.
        Muted(stringResource(R.string.best_none, o.hours.size))
    }
    } // end semantics-merged Column

    // Link row, shown whenever the panel above shows a session or a window.
    if (selEvaluation != null && selSummary != null || selEvaluation == null && selWindow != null) {
        // Clipping before clickable keeps the ripple inside the rounded shape. The padding after
        // clickable is inside the touch target, so it enlarges the tappable area.
        Row(
            Modifier
                .padding(top = 12.dp)
                .clip(RoundedCornerShape(6.dp))
                .clickable(role = Role.Button, onClick = onLink)
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.best_link), fontWeight = FontWeight.SemiBold, textDecoration = TextDecoration.Underline, style = MaterialTheme.typography.bodyMedium)
            // The arrow is decorative, so only the underlined text is announced.
            Icon(Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(14.dp))
        }
    }
    }
}
