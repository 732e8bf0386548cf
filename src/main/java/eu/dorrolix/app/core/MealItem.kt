/*
 * Immutable text entry with a detail string that may be null.
 */
package eu.dorrolix.app.core

data class MealItem(val text: String, val detail: String?)
