/*
 * Click action that passes value minus 0.5 for direction 0, plus 0.5 for 1, and value unchanged
 * otherwise; for example, 3.0 gives 2.5 or 3.5.
 */
package eu.dorrolix.app.ui.settings

class StepAction(
    val onChange: (Double) -> Unit,
    val value: Double,
    val direction: Int,
) : () -> Unit {
    override fun invoke() {
        when (direction) {
            0 -> onChange(value - 0.5)
            1 -> onChange(value + 0.5)
            else -> onChange(value)
        }
    }
}
