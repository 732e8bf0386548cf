/*
 * Pairs a numeric weekday id with a full and a short label.
 */
package eu.dorrolix.app.core

data class WeekdayLabel(val id: Int, val label: String, val short: String)
