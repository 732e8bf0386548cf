/*
 * Leg position, distance and time label, with optional score, rating and WBGT.
 */
package eu.dorrolix.app.core

data class RouteLegScore(
    val distKm: Double,
    val timeLabel: String,
    val lat: Double,
    val lon: Double,
    val score: Int?,
    val rating: Rating?,
    val wbgt: Double?,
    val placeName: String?,
)
