/*
 * Draws the plan screen's session card: a heading, the hour controls, then either a hint toward
 * the best training window or the verdict for the chosen start with its route summary, and a
 * closing hint. SessionCard turns its typed handlers into the untyped (Any?) lambdas the content
 * class holds, casting each argument back. It then invokes the content at once, with a null title
 * passed on as an empty string. Whether a SessionEvaluation is present decides which of the two
 * middle branches is drawn.
 */
package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.ui.diary.Heading
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RouteBrief
import eu.dorrolix.app.core.SessionEvaluation
import eu.dorrolix.app.core.TrainingWindow
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.overview.SessionControls
import eu.dorrolix.app.ui.overview.dayLabel
import eu.dorrolix.app.ui.overview.localNowIso

/** The session card: its body below with the view model's handlers. */
@Composable
internal fun SessionCard(
    overview: DayOverview,
    labels: Labels,
    evaluation: SessionEvaluation?,
    index: Int,
    onSelect: (String) -> Unit,
    onEdit: () -> Unit,
    onStart: (Int) -> Unit,
    title: String?,
    onReset: (String) -> Unit,
    brief: RouteBrief?,
) = SessionCardContentComposable(
    overview, labels, evaluation, index, { onSelect(it as String) }, onEdit, { onStart(it as Int) }, title ?: "",
    { onReset(it as String) }, brief,
)()

/**
 * Holds one card's inputs as fields and draws them when invoked. The Any? handlers go straight to
 * SessionControls, so each must receive the type the casts in SessionCard expect: a String for
 * select and reset, an Int for start. Anything else, null included, makes the cast fail at call
 * time.
 */
class SessionCardContentComposable(
    private val overview: DayOverview,
    private val labels: Labels,
    private val evaluation: SessionEvaluation?,
    private val index: Int,
    private val onSelect: (Any?) -> Unit,
    private val onEdit: () -> Unit,
    private val onStart: (Any?) -> Unit,
    private val title: String,
    private val onReset: (Any?) -> Unit,
    private val brief: RouteBrief?,
) {
    @Composable
    operator fun invoke() {
        // Column node: 16dp padding, 12dp spacing, start-aligned
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            Heading(stringResource(R.string.plan_session_title))
            val overview = overview
            val hours = overview.hours
            val time = overview.time
            // The local time is derived from the overview's clock and UTC offset. SessionControls
            // gets it beside the selected start, which is null while nothing is evaluated.
            val localNow = localNowIso(overview.nowMs, overview.utcOffsetSeconds, time)
            val evaluation = evaluation
            val selectedStart = evaluation?.startIso
            SessionControls(
                hours, labels, time, localNow, selectedStart, index, onSelect, onEdit, onStart, Modifier, title, onReset,
            )
            if (evaluation == null) {
                // The hard window is preferred and the easy window is the fallback; only when both
                // are null does the card say there is no window.
                val window: TrainingWindow? = overview.hardWindow ?: overview.easyWindow
                val noStartText: String
                if (window == null) {
                    noStartText = stringResource(R.string.plan_no_start_no_window)
                } else {
                    val startIso = window.startIso
                    // substring(11, 16) takes hour and minute from an ISO stamp such as
                    // yyyy-MM-ddTHH:mm, so "…T07:30" gives "07:30". A stamp shorter than 16
                    // characters throws StringIndexOutOfBoundsException.
                    noStartText = stringResource(R.string.plan_no_start_best, dayLabel(startIso, time), startIso.substring(11, 16))
                }
                Text(noStartText, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            } else {
                SessionVerdict(evaluation, time)
                val brief = brief
                if (brief != null) {
                    // The route name line appears only when the brief has a name; distance and
                    // ascent are shown either way.
                    brief.name?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                    val args = arrayOf<Any?>(
                        LocalUnits.current.distance(brief.distanceKm),
                        LocalUnits.current.elevation(brief.ascentM),
                    )
                    // requireNoNulls throws IllegalArgumentException if either formatted value is
                    // null. The spread passes both as the two format arguments of the route
                    // string.
                    Text(stringResource(R.string.plan_session_route, *args.requireNoNulls()), style = MaterialTheme.typography.bodyMedium)
                }
                // Clearing reuses onEdit, the same handler the controls above receive.
                OutlinedButton(onEdit) { Text(stringResource(R.string.plan_session_clear)) }
            }
            val hint = stringResource(R.string.plan_session_hint)
            Text(hint, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
