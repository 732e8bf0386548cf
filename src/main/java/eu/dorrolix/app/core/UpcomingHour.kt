/*
 * Pairs a display text with a Rating value.
 */
package eu.dorrolix.app.core

data class UpcomingHour(val text: String, val rating: Rating)
