/*
 * Holds the arguments of one Stepper call and forwards them on invoke; changed is a bare
 * constructor parameter and is not kept.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.runtime.Composable

class StepperContent(
    val label: String,
    val value: Double,
    val onChange: (Double) -> Unit,
    changed: Int,
) {
    @Composable
    operator fun invoke() {
        Stepper(label, value, onChange)
    }
}
