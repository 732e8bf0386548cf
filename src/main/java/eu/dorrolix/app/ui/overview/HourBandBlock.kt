/*
 * Holds the six HourBand values in an object that is itself a composable lambda, so invoking it
 * later draws HourBand with exactly those values.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import eu.dorrolix.app.core.HourSummary
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.TrainingWindow

/** Ruft die Stundenleiste mit denselben Werten erneut auf. */
class HourBandBlock(private val hours: List<HourSummary>, private val window: TrainingWindow?, private val selectedTime: String?, private val bestTimes: List<String>, private val color: Color, private val labels: Labels) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Passes the stored values on unchanged, in HourBand's parameter order.
        HourBand(hours, window, selectedTime, bestTimes, color, labels)
    }
}
