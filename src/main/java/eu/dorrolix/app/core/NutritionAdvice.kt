/*
 * Bundles the intro, metrics, text lines, warnings and meal schedule of one advice result;
 * overriddenNote may be null.
 */
package eu.dorrolix.app.core

data class NutritionAdvice(
    val intro: String,
    val metrics: List<NutritionMetric>,
    val lines: List<String>,
    val warnings: List<String>,
    val mealHeading: String,
    val steps: List<MealStep>,
    val logistics: String,
    val disclaimer: String,
    val overriddenNote: String?,
)
