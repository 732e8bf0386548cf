package eu.dorrolix.app.core

/**
 * Waypoints is List<*>, so element types are unchecked and readers must cast.
 */
data class RouteInput(
    val file: String?,
    val road: String?,
    val waypoints: List<*>,
    val distanceKm: Double?,
    val ascentM: Int?,
)
