package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.NutritionSettings

/* Writes one edited field back into the nutrition settings. */
class NutritionFieldUpdate(
    private val onChange: Function1<*, *>,
    private val current: NutritionSettings,
    private val bodyId: Int,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(v: Any?) {
        val f = onChange as (Any?) -> Any?
        when (bodyId) {
            // bodyId picks the field, and v must have that field's type: Int for the body mass,
            // nullable Int for the hourly overrides, String for the choices and Boolean for the
            // flags.
            0 -> f(current.copy(bodyMassKg = v as Int))
            1 -> f(current.copy(fluidMlPerHour = v as Int?))
            2 -> f(current.copy(sodiumMgPerHour = v as Int?))
            3 -> f(current.copy(carbsGPerHour = v as Int?))
            4 -> f(current.copy(intensity = v as String))
            5 -> f(current.copy(sweatType = (v as String)))
            6 -> f(current.copy(saltySweater = v as Boolean))
            7 -> f(current.copy(gutTrained = v as Boolean))
            8 -> f(current.copy(showCaffeine = v as Boolean))
            9 -> f(current.copy(diet = v as String))
            10 -> f(current.copy(lowSodium = v as Boolean))
            else -> f(current.copy(goal = v as String))
        }
        // This always returns Unit, whatever onChange returns.
        return Unit
    }
}
