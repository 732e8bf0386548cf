/*
 * Converts a screen point to map coordinates and writes them into one waypoint of the planning
 * state, then reports the edit. If unprojection fails, it returns before any state changes.
 */
package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.RouteMapModel
import eu.dorrolix.app.data.Place
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/** Moves a waypoint to the map position under the given screen coordinates. */
internal suspend fun movePointTo(
    planning: RoutePlanning,
    map: RouteMapModel,
    x: Float,
    y: Float,
    waypoints: List<Place>,
    index: Int,
) {
    val (lat, lng) = try {
        planning.assessor.unprojectMapPoint(map, x, y)
    } catch (cancellation: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops. Other failures end the move.
        throw cancellation
    } catch (_: Exception) {
        return
    }
    try {
        // Set before the update, and true only when a result already exists.
        planning.reassess = planning._state.value.result != null
        planning._state.update { current ->
            current.copy(
                waypoints = current.waypoints.mapIndexed { n, old ->
                    if (n == index) old.copy(lat = lat, lon = lng) else old
                },
            )
        }
        planning.waypointsEdited()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        // A failed move leaves the waypoints as they were.
    }
}
