/*
 * Bundles an alert's level, title, messages, alternative and planned minutes; suggested minutes
 * may be null.
 */
package eu.dorrolix.app.core

data class AlertInfo(val level: String, val title: String, val messages: List<String>, val suggestedMinutes: Int?, val alternative: String, val plannedMinutes: Int)
