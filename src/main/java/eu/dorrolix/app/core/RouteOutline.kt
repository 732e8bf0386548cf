package eu.dorrolix.app.core

/**
 * Outline of a route: length, ascent, source and the estimated duration at
 * the given speed.
 */
data class RouteOutline(
    val name: String?,
    val distanceKm: Double,
    val ascentM: Int,
    val source: String,
    val speedKmh: Double,
    val durationMin: Int,
    val straightLineKm: Double?,
    val fetch: List<RouteFetch>,
)
