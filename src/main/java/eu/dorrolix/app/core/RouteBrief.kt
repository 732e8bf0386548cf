/*
 * Optional route name with distance in kilometres and ascent in metres.
 */
package eu.dorrolix.app.core

data class RouteBrief(
    val name: String?,
    val distanceKm: Double,
    val ascentM: Int,
)
