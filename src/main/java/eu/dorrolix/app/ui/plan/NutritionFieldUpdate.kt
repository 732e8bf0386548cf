package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.NutritionSettings

/* Writes one edited field back into the nutrition settings. */
class NutritionFieldUpdate(
    private val onChange: Function1<*, *>,
    private val current: NutritionSettings,
    private val bodyId: Int,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        val f = onChange as (Any?) -> Any?
        when (bodyId) {
            // bodyId picks the field, and value must have that field's type: Int for the body mass,
            // nullable Int for the hourly overrides, String for the choices and Boolean for the
            // flags.
            0 -> f(current.copy(bodyMassKg = value as Int))
            1 -> f(current.copy(fluidMlPerHour = value as Int?))
            2 -> f(current.copy(sodiumMgPerHour = value as Int?))
            3 -> f(current.copy(carbsGPerHour = value as Int?))
            4 -> f(current.copy(intensity = value as String))
            5 -> f(current.copy(sweatType = (value as String)))
            6 -> f(current.copy(saltySweater = value as Boolean))
            7 -> f(current.copy(gutTrained = value as Boolean))
            8 -> f(current.copy(showCaffeine = value as Boolean))
            9 -> f(current.copy(diet = value as String))
            10 -> f(current.copy(lowSodium = value as Boolean))
            else -> f(current.copy(goal = value as String))
        }
        // This always returns Unit, whatever onChange returns.
        return Unit
    }
}
