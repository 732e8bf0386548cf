/*
 * Robolectric tests of the plan screen's route card, driving route (vm.route) both by clicking on
 * screen and by direct calls, with search, roads, heights and weather answered by the local
 * weather server. Instead of fixed delays, the tests wait on fields of route.state such as roadKm,
 * roadLoading, outline, mapValid, evaluating and result. Waits that involve an assessment allow 60
 * seconds.
 */
package eu.dorrolix.app.ui.plan

import android.net.Uri
import eu.dorrolix.app.R
import eu.dorrolix.app.Screen
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The route card, each job from the screen or the view model through the engine and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class RouteCardTest : PlanTestApp() {

    @Test
    fun planScreenIsReachedFromTheRoot() {
        launch()
        openPlan()
        shows(text(R.string.route_lead))
    }

    @Test
    fun pickedGpxGivesNameDistanceAndAscentAndAnUnreadableFileTheError() {
        launch()
        openPlan()
        // A path with no file behind it must show the unreadable-file error, and the later
        // successful open must remove it.
        route.openFile(activity, Uri.fromFile(File(app.cacheDir, "missing.gpx")))
        shows(text(R.string.route_file_unreadable))
        route.openFile(activity, runde())
        // 0.02° of latitude on the 6371 km sphere is 2.2 km; the climb is 50 m
        val texts = shows(text(R.string.route_file_summary, "Runde", "2.2 km", "50 m"))
        assertFalse(texts.contains(text(R.string.route_file_unreadable)))
    }

    @Test
    fun waypointsFromTheSearchGiveARoadOutlineAndTypedSpeedItsDuration() {
        launch()
        openPlan()
        Screen.click(activity, text(R.string.route_add_start))
        Screen.type(activity, text(R.string.route_search_label), "Freiburg")
        shows("Freiburg im Breisgau")
        Screen.click(activity, "Freiburg im Breisgau")
        Screen.click(activity, text(R.string.route_add_end))
        Screen.type(activity, text(R.string.route_search_label), "Feldberg")
        shows("Feldberg (Schwarzwald)")
        Screen.click(activity, "Feldberg (Schwarzwald)")
        // Waits until routing has finished and the outline comes from the road router rather than
        // straight lines.
        until { route.state.value.let { it.roadKm != null && !it.roadLoading && it.outline?.source == "road" } }
        // The typed speed "12,5x" becomes 12.5 km/h, and the outline's duration follows it
        Screen.type(activity, text(R.string.route_speed, "km/h"), "12,5x")
        assertEquals("12.5", route.state.value.speedText)
        until { route.state.value.outline?.speedKmh == 12.5 }
        val outline = route.state.value.outline!!
        // The duration is shown as hours and minutes of durationMin; for example, 135 minutes
        // gives 2 and 15.
        shows(text(R.string.route_duration, outline.durationMin / 60, outline.durationMin % 60))
        Screen.click(activity, text(R.string.route_waypoint_remove, "Feldberg (Schwarzwald)"))
        assertEquals(listOf("Freiburg im Breisgau"), route.state.value.waypoints.map { it.name })
    }

    @Test
    fun mapHasTilesAndProfileAndATappedPointLandsBetweenItsNeighbours() {
        launch()
        twoWaypoints()
        until { route.state.value.let { it.mapValid && it.map != null && it.tiles.isNotEmpty() } }
        val map = route.state.value.map!!
        assertNotNull(map.elevation)
        // A dragged start keeps its id, so it is not counted as a tapped point
        val start = route.state.value.waypoints[0]
        // Moves the start 20 px east in map coordinates, then waits for its longitude to change
        // and the map to be valid again.
        route.movePointTo(0, map.chain[0].x + 20, map.chain[0].y)
        until { route.state.value.let { it.waypoints[0].lon != start.lon && it.mapValid } }
        val moved = route.state.value.map!!
        // Tapping the midpoint of the first two chain points inserts a point numbered 1, which
        // must land second, with a latitude between its neighbours.
        val (a, b) = moved.chain
        route.addPointAt(moved, (a.x + b.x) / 2, (a.y + b.y) / 2) { text(R.string.route_point_name, it) }
        until { route.state.value.waypoints.size == 3 }
        val points = route.state.value.waypoints
        assertEquals(text(R.string.route_point_name, 1), points[1].name)
        assertTrue(points[1].lat in minOf(points[0].lat, points[2].lat)..maxOf(points[0].lat, points[2].lat))
    }

    @Test
    fun evaluatedRouteShowsLegWeatherAndAdoptedSetsThePlannedSession() {
        launch()
        twoWaypoints()
        openPlan()
        // A speed typed or a waypoint changed while the route is assessed cancels that assessment
        val end = route.state.value.waypoints[1]
        // Each change is made just after evaluate starts; once nothing is loading any more, no
        // result may be left over.
        for (change in listOf({ route.setSpeed("12") }, { route.removeWaypoint(1); route.addWaypoint(end) })) {
            route.evaluate()
            change()
            until(60) { route.state.value.let { !it.evaluating && !it.roadLoading } }
            assertNull(route.state.value.result)
        }
        Screen.click(activity, text(R.string.route_evaluate))
        until(60) { route.state.value.result?.legs?.all { it.placeName != null } == true }
        val result = route.state.value.result!!
        assertTrue(result.legs.all { it.score != null && it.rating != null && it.wbgt != null })
        shows(text(R.string.route_avg_score, result.avgScore!!))
        Screen.click(activity, text(R.string.route_adopt))
        shows(text(R.string.route_adopted))
        // The adopted session length is the outline's duration held within 15 to 480 minutes; for
        // example, 600 gives 480 and 10 gives 15.
        assertEquals(result.outline.durationMin.coerceIn(15, 480), vm.state.value.sessionMinutes)
        assertEquals(result.startIso, vm.state.value.planned?.startIso)
    }
}
