/*
 * Passes onChange a copy of current that differs only in enabled; every bodyId other than 0
 * switches it on.
 */
package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.NutritionSettings

/* Switches the nutrition settings off (bodyId 0) or on. */
class NutritionSwitch(
    private val onChange: Function1<*, *>,
    private val current: NutritionSettings,
    private val bodyId: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Each call copies the current that was captured when this object was built.
        val f = onChange as (Any?) -> Any?
        when (bodyId) {
            0 -> f(current.copy(enabled = false))
            else -> f(current.copy(enabled = true))
        }
    }
}
