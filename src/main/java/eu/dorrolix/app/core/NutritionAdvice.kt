package eu.dorrolix.app.core

/**
 * Groups metrics, text lines, warnings and meal steps; overriddenNote may be null.
 */
data class NutritionAdvice(
    val intro: String,
    val metrics: ArrayList<NutritionMetric>,
    val lines: ArrayList<String>,
    val warnings: ArrayList<String>,
    val mealHeading: String,
    val steps: ArrayList<MealStep>,
    val logistics: String,
    val disclaimer: String,
    val overriddenNote: String?,
)
