package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Ruft die Legende unter der Stundenleiste mit denselben Werten erneut auf. */
class HourTimelineLegendBlock(
    private val low: String,
    private val high: String,
    private val color: Color,
    private val showBest: Boolean,
    private val showSession: Boolean,
) : @Composable () -> Unit {
    /**
     * Wraps the Legend call in a composable so it can be passed where content is expected, with
     * the same five values.
     */
    @Composable
    override fun invoke() {
        Legend(low, high, color, showBest, showSession)
    }
}
