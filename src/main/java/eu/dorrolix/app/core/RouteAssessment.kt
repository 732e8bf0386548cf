/*
 * Route outline with start time, per-leg scores and optional summary values.
 */
package eu.dorrolix.app.core

data class RouteAssessment(
    val outline: RouteOutline,
    val startIso: String,
    val legs: List<RouteLegScore>,
    val worstIndex: Int?,
    val avgScore: Int?,
    val sessionRoute: String,
)
