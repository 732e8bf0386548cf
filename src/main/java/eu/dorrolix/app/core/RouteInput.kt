package eu.dorrolix.app.core

import eu.dorrolix.app.data.Place

/**
 * The waypoints in route order.
 */
data class RouteInput(
    val file: String?,
    val road: String?,
    val waypoints: List<Place>,
    val distanceKm: Double?,
    val ascentM: Int?,
)
