/*
 * Holds one reference source: a label, its URL and detail text.
 */
package eu.dorrolix.app.core

data class NutritionSource(val label: String, val url: String, val detail: String)
