package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.ui.UnitFormat
import kotlin.math.roundToInt

/* Converts between metric and imperial values when the format is not metric. */
class NutritionUnitConversion(
    private val format: UnitFormat,
    private val bodyId: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // Input must be an Int and the result is rounded to a whole number. For example, 70 kg
        // becomes 154 lb.
        val amount = (value as Int).toDouble()
        // Case 0 returns a String; cases 1 and 2 return an Int.
        return when (bodyId) {
            // kilograms to pounds
            0 -> (if (!format.metric) amount / 0.45359237 else amount).roundToInt().toString()
            // millilitres to fluid ounces
            1 -> (if (!format.metric) amount / 29.5735295625 else amount).roundToInt()
            // fluid ounces to millilitres
            else -> (if (!format.metric) amount * 29.5735295625 else amount).roundToInt()
        }
    }
}
