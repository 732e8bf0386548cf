package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.NutritionSettings

/* Writes one edited field back into the nutrition settings. */
class NutritionCardKtLambda36(
    private val onChange: Function1<*, *>,
    private val current: NutritionSettings,
    private val classId: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(v: Any?): Any? {
        val f = onChange as (Any?) -> Any?
        when (classId) {
            // classId picks the field, and v must have that field's type: Int for radiusKm,
            // nullable Int for the kcal and protein limits, String for the text fields and Boolean
            // for the diet flags.
            0 -> f(current.copy(radiusKm = v as Int))
            1 -> f(current.copy(kcalMin = v as Int?))
            2 -> f(current.copy(kcalMax = v as Int?))
            3 -> f(current.copy(proteinMin = v as Int?))
            4 -> f(current.copy(dietNotes = v as String))
            5 -> f(current.copy(title = (v as String)))
            6 -> f(current.copy(dietVegetarian = v as Boolean))
            7 -> f(current.copy(dietVegan = v as Boolean))
            8 -> f(current.copy(dietGlutenFree = v as Boolean))
            9 -> f(current.copy(dietKeywords = v as String))
            10 -> f(current.copy(dietLactoseFree = v as Boolean))
            else -> f(current.copy(dietAutoRegion = v as String))
        }
        // This always returns Unit, whatever onChange returns.
        return Unit
    }
}
