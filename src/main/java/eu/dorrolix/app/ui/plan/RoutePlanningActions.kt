package eu.dorrolix.app.ui.plan

import android.content.Context
import android.net.Uri
import eu.dorrolix.app.core.CoroutineBodies
import eu.dorrolix.app.core.RouteMapModel
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.ui.overview.OverviewRouteAction
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The route card's edits, joined to the bodies that do them. */

/** Takes a typed ascent, keeping only digits and the decimal point. */
fun RoutePlanning.setAscent(newAscent: String) = edit { it.copy(ascentText = number(newAscent)) }

fun RoutePlanning.openSearch() { OverviewRouteAction(14, this)() }

fun RoutePlanning.closeSearch() { OverviewRouteAction(16, this)() }

fun RoutePlanning.removeFile() { OverviewRouteAction(15, this)() }

/** A new query cancels the running search. */
fun RoutePlanning.setSearchQuery(query: String) {
    _state.update { it.copy(search = it.search?.copy(query = query)) }
    searchJob?.cancel()
    searchJob = scope.launch { searchWaypointPlaces(query) }
}

/** The first place is the start, the second the end; later ones are stops before the end. */
fun RoutePlanning.addWaypoint(place: Place) {
    _state.update { s ->
        val w = s.waypoints
        s.copy(waypoints = if (w.size < 2) w + place else w.dropLast(1) + place + w.last())
    }
    closeSearch()
    waypointsChanged()
}

fun RoutePlanning.removeWaypoint(index: Int) {
    _state.update { s -> s.copy(waypoints = s.waypoints.filterIndexed { i, _ -> i != index }) }
    waypointsChanged()
}

/** A map point dragged to model px ([x], [y]). */
fun RoutePlanning.movePointTo(index: Int, x: Float, y: Float) = WaypointMoveAction(this).invoke(index, x, y)

/** The move itself ([movePointTo] in MovePointTo.kt) of the point at [index] in the current waypoints. */
internal suspend fun RoutePlanning.moveWaypoint(map: RouteMapModel, x: Float, y: Float, waypoints: List<Place>, index: Int) =
    movePointTo(this, map, x, y, waypoints, index)

/** Reads a file picked with the system picker and loads it as the route. */
fun RoutePlanning.openFile(context: Context, uri: Uri) {
    scope.launch { CoroutineBodies(this@openFile, context, uri).openPicked() }
}
