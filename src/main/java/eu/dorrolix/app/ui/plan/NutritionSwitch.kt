package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.NutritionSettings

/* Switches the nutrition settings off (classId 0) or on. */
class NutritionCardKtLambda27(
    private val onChange: Function1<*, *>,
    private val current: NutritionSettings,
    private val classId: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val f = onChange as (Any?) -> Any?
        when (classId) {
            // onChange receives a copy with only enabled changed; every other setting is kept.
            0 -> f(current.copy(enabled = false))
            else -> f(current.copy(enabled = true))
        }
    }
}
