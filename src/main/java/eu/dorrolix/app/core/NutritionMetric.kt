/*
 * Holds one labelled value together with an explanatory hint.
 */
package eu.dorrolix.app.core

data class NutritionMetric(val label: String, val value: String, val hint: String)
