package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.RouteMapModel

import kotlinx.coroutines.launch

/** Verschiebt einen Wegpunkt, sofern eine Karte geladen ist und keine Datei die Route vorgibt. */
internal class WaypointMoveAction(
    private val receiver: RoutePlanning,
) : Function3<Int, Float, Float, Unit> {
    override fun invoke(
        index: Int,
        x: Float,
        y: Float,
    ) {
        val map: RouteMapModel? = receiver.state.value.map
        if (map != null) {
            val waypoints = receiver.state.value.waypoints
            // No move while a file defines the route; out-of-range indices, e.g. 3 with three
            // waypoints, are dropped.
            if (receiver.file == null && index >= 0 && index < waypoints.size) {
                // The index is checked against the list read above; the move changes the current one.
                receiver.scope.launch {
                    receiver.moveWaypoint(map, x, y, waypoints, index)
                }
            }
        }
    }
}
