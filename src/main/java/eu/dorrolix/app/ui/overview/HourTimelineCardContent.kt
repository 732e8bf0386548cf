/*
 * Builds the sport-time card. HourTimeline picks the shown day from a saved date, chooses that
 * day's window and highlighted hours, and hands everything to HourTimelineCardContent.
 * HourTimelineCardContent lays out the heading, an optional day switch, the scrolling band from
 * HourBand and the FlowRow legend. The only state is the selected date in a MutableState: the
 * switch writes it, and HourTimeline reads it on recomposition to find the day index.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.DayEntry
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.SessionEvaluation
import eu.dorrolix.app.core.TrainingWindow
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.theme.LocalSignalColors
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.SegmentSwitch
import kotlin.math.max
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import eu.dorrolix.app.core.HourSummary
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.theme.SwCard

/** Der Aufbau der Sportzeit-Karte ohne die Karten-Hülle darum. */
class HourTimelineCardContent(
    private val entry: DayEntry,
    private val window: TrainingWindow?,
    private val selectedTime: String?,
    private val bestTimes: List<String>,
    private val overview: DayOverview,
    private val labels: Labels,
    private val format: UnitFormat,
    private val evaluation: SessionEvaluation?,
    private val days: ArrayList<DayEntry>,
    private val selectedIndex: Int,
    private val selectedDayState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // companion is the plain Modifier, so each padding chain below starts fresh.
        val companion = Modifier
        Column(
            modifier = companion.padding(vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = companion.padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                MicroLabel(stringResource(R.string.timeline_eyebrow))
                val title = stringResource(R.string.timeline_title)
                val titleMedium = MaterialTheme.typography.titleMedium
                Text(
                    text = title,
                    modifier = companion.padding(top = 2.dp).semantics(mergeDescendants = false) { heading() },
                    style = titleMedium,
                )
                val list = days
                // The switch appears only when there are at least two days.
                if (list.size > 1) {
                    val dayNames = ArrayList<String>()
                    val switchDays = list
                    for (day in switchDays) {
                        // Each date gets a midnight time appended and is passed with overview.time
                        // to dayName to name its segment.
                        dayNames.add(dayName(day.dateIso + "T00:00", overview.time))
                    }
                    val state = selectedDayState
                    // The switch reports the picked index; its day becomes the shown one.
                    val function: (Int) -> Unit = { state.value = switchDays[it].dateIso }
                    val switchModifier = companion.padding(top = 12.dp).fillMaxWidth()
                    SegmentSwitch(dayNames, selectedIndex, function, switchModifier)
                }
            }

            Spacer(Modifier.height(12.dp))
            val hours = entry.hours
            // The colour comes from the overview's rating, not the shown day's, so it stays the
            // same for every day.
            val of = LocalSignalColors.current.of(overview.rating)
            HourBand(hours, window, selectedTime, bestTimes, of, labels)
            // The minimum and maximum WBGT of the shown day feed the heat legend text. first()
            // requires the day to have hours.
            var wbgt = hours.first().wbgt
            for (hour in hours) {
                wbgt = kotlin.math.min(wbgt, hour.wbgt)
            }
            val lowText = format.temp(wbgt, 1)
            var highWbgt = hours.first().wbgt
            for (hour in hours) {
                highWbgt = max(highWbgt, hour.wbgt)
            }
            val highText = format.temp(highWbgt, 1)
            val legendColor = LocalSignalColors.current.of(overview.rating)
            // The best entry appears whenever a window exists, and the session entry whenever an
            // evaluation exists. These match the bracket and the strip the canvas draws.
            Legend(lowText, highText, legendColor, window != null, evaluation != null)
        }
    }
}

/** The hour timeline of one forecast day, with a switch between the days. */
@Composable
fun HourTimeline(overview: DayOverview, labels: Labels) {
    val days = overview.days
    // The shown day by its date; the first day at the start.
    val selectedDayState = rememberSaveable { mutableStateOf(days.first().dateIso) }
    // indexOfFirst yields -1 when the saved date is not among the days, and coerceAtLeast(0) then
    // falls back to the first day. days.first() above requires a non-empty list.
    val selectedIndex = days.indexOfFirst { it.dateIso == selectedDayState.value }.coerceAtLeast(0)
    val entry = days[selectedIndex]
    val session = overview.session
    SwCard(Modifier.fillMaxWidth(), contentPadding = 0.dp) {
        // hardWindow takes precedence over easyWindow. The highlighted hours come from
        // sessionHours for the session's start and length, or are empty when there is no session.
        // overview.time marks the selection, so a day without that time shows no marker.
        HourTimelineCardContent(
            entry, entry.hardWindow ?: entry.easyWindow, overview.time,
            session?.let { sessionHours(it.startIso, it.durationMin) }.orEmpty(),
            overview, labels, LocalUnits.current, session, ArrayList(days), selectedIndex, selectedDayState,
        )()
    }
}

/** The hours as a band: [HourTimelineCanvas] with one slot per hour, scrolled sideways. */
@Composable
fun HourBand(hours: List<HourSummary>, window: TrainingWindow?, selectedTime: String?, bestTimes: List<String>, color: Color, labels: Labels) {
    // Slot width and band height in the canvas's 0.8 dp units; 150 units hold the band and both
    // label rows.
    val slot = 45
    val draw = HourTimelineCanvas(
        selectedTime, hours, color, slot, MaterialTheme.colorScheme, window, bestTimes,
        LocalSignalColors.current, rememberTextMeasurer(), stringResource(R.string.timeline_now), LocalUnits.current,
    )
    // The scroll modifier comes first, so the 20 dp padding scrolls with the content. Each hour
    // takes 45 × 0.8 = 36 dp, so 24 hours make an 864 dp wide canvas, 120 dp tall.
    Canvas(
        Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 20.dp)
            .size((hours.size * slot * 0.8f).dp, (150 * 0.8f).dp),
    ) { draw(this) }
}

/** The legend under the band. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Legend(low: String, high: String, color: Color, showBest: Boolean, showSession: Boolean) = FlowRow(
    Modifier.padding(horizontal = 20.dp).padding(top = 8.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalArrangement = Arrangement.spacedBy(4.dp),
) {
    // The legend rows are emitted straight into the FlowRow, which wraps them onto new lines as
    // the width runs out.
    HourTimelineLegendContent(low, high, showBest, showSession, color, LocalSignalColors.current, MaterialTheme.colorScheme)()
}

/** One legend entry: its marker, then its text. */
@Composable
fun LegendItem(text: String, marker: (@Composable () -> Unit)?) =
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A null marker leaves only the text, as in the no-best entry.
        marker?.invoke()
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }

/** Draws [text] centred on [center]. */
internal fun DrawScope.centered(measurer: TextMeasurer, text: String, center: Offset, style: TextStyle) {
    val layout = measurer.measure(text, style)
    // Moving the top-left back by half the measured width and height puts the text's centre on
    // center.
    drawText(layout, topLeft = center - Offset(layout.size.width / 2f, layout.size.height / 2f))
}
