/*
 * Immutable reason entry holding a label, a numeric penalty and a factor string.
 */
package eu.dorrolix.app.core

data class HourReason(val label: String, val penalty: Double, val factor: String)
