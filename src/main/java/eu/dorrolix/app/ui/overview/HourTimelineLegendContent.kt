/*
 * Emits the legend rows, in a fixed order, into the caller's FlowRow. Each row pairs a marker with
 * a string resource. The best row becomes a text-only note when showBest is false. The session row
 * is added only when showSession is true.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import eu.dorrolix.app.R
import eu.dorrolix.app.ui.theme.SignalColors

/**
 * Der Inhalt der Legende als FlowRow: Hitzebereich, Stundenqualität,
 * Tageslicht, beste Stunden (oder der Hinweis, dass es keine gibt) und,
 * falls vorhanden, die Einheit.
 */
class HourTimelineLegendContent(
    private val low: String,
    private val high: String,
    private val showBest: Boolean,
    private val showSession: Boolean,
    private val barColor: Color,
    private val colors: SignalColors,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        LegendItem(stringResource(R.string.timeline_heat, low, high), { HourTimelineMarker(0, barColor) })
        LegendItem(stringResource(R.string.timeline_score), { ScoreSwatch(colors) })
        LegendItem(stringResource(R.string.timeline_daylight), { HourTimelineFill(scheme, 0) })
        if (showBest) {
            // Marker 1 is the bracket outline, matching the window bracket on the canvas.
            LegendItem(stringResource(R.string.timeline_best), { HourTimelineMarker(1, barColor) })
        } else {
            LegendItem(stringResource(R.string.timeline_no_best), null)
        }
        if (showSession) {
            // Fill 1 is the solid strip, matching the highlighted-hours strip.
            LegendItem(stringResource(R.string.timeline_session), { HourTimelineFill(scheme, 1) })
        }
    }
}
