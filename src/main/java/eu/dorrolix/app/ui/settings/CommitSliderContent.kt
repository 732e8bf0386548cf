/*
 * Wraps one CommitSlider call in an object holding its arguments. invoke forwards all of them
 * except changed, which is stored but never read here.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.runtime.Composable

class CommitSliderContent(
    val valueLabel: @Composable (Double) -> String,
    val value: Double,
    val min: Double,
    val max: Double,
    val step: Double,
    val onChange: (Double) -> Unit,
    val changed: Int,
) {
    @Composable
    operator fun invoke() {
        CommitSlider(valueLabel, value, min, max, step, onChange)
    }
}
