/*
 * Packs the arguments of one NumberField call into a composable function object. invoke forwards
 * all of them except changed and defaults, which are stored but not read here.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class NumberFieldContent(
    val label: String,
    val value: Double?,
    val range: ClosedFloatingPointRange<Double>,
    val modifier: Modifier,
    val enabled: Boolean,
    val onValueChange: (Double?) -> Unit,
    val onDone: (Double?) -> Unit,
    val onCommittingChange: (Boolean) -> Unit,
    val changed: Int,
    val defaults: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        NumberField(label, value, range, modifier, enabled, onValueChange, onDone, onCommittingChange)
    }
}
