/*
 * Holds one timed meal entry with its items and an optional note.
 */
package eu.dorrolix.app.core

data class MealStep(val id: String, val time: String, val title: String, val items: List<MealItem>, val note: String?)
