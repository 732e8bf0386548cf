/*
 * Runs the route functions of the core on small fixed inputs: a three-point GPX track, a typed
 * distance for two sports, and three waypoints. Expected values are computed in the test from
 * plain geometry or from the speed the core returns, so they follow the core's own constants
 * rather than repeating them.
 */
package eu.dorrolix.app.core

import eu.dorrolix.app.data.Place
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.PI
import kotlin.math.roundToInt

/** Route parsing, outline, map projection and waypoint insertion through the real core. */
@RunWith(RobolectricTestRunner::class)
class RouteCoreTest {
    private val core = assessor()
    /**
     * The three waypoints lie a few hundredths of a degree apart and are reused for both
     * projection and insertion.
     */
    private val wps = listOf(
        Place("a", "A", lat = 47.0, lon = 8.0), Place("b", "B", lat = 47.02, lon = 8.03), Place("c", "C", lat = 47.05, lon = 8.01),
    )

    @Test
    fun gpxGivesDistanceAndAscent() = runBlocking {
        val gpx = """<?xml version="1.0"?><gpx version="1.1"><trk><name>Runde</name><trkseg>
            <trkpt lat="47.00" lon="8.0"><ele>400</ele></trkpt><trkpt lat="47.01" lon="8.0"><ele>450</ele></trkpt>
            <trkpt lat="47.02" lon="8.0"><ele>430</ele></trkpt></trkseg></trk></gpx>"""
        // parseRoute returns a nullable JSON string, which this track must produce.
        val r = JSONObject(core.parseRoute(gpx, "runde.gpx")!!)
        // 0.02° along a meridian of the 6371 km sphere
        assertEquals(0.02 * PI / 180 * 6371.0, r.getDouble("distanceKm"), 0.01)
        // Elevations run 400, 450, 430, so only the 50 m climb counts as ascent and the 20 m drop
        // does not reduce it.
        assertEquals(50, r.getInt("ascentM"))
    }

    @Test
    fun typedOutlineUsesDistanceAndSportSpeed() = runBlocking {
        // Only the distance of 21.0 km is given, so time and speed must come from the sport.
        val typed = RouteInput(null, null, emptyList(), 21.0, null)
        val run = core.outlineRoute(PLACE, "laufen", typed, null, DE)
        val bike = core.outlineRoute(PLACE, "rennrad", typed, null, DE)
        assertTrue(bike.speedKmh > run.speedKmh)
        for (o in listOf(run, bike)) {
            assertEquals("typed", o.source)
            assertEquals(21.0, o.distanceKm, 0.0)
            // Duration is distance over speed in minutes, rounded; for example 21 km at 10 km/h
            // gives 126 min.
            assertEquals((21.0 / o.speedKmh * 60).roundToInt(), o.durationMin)
        }
    }

    @Test
    fun mapPointsUnprojectToWaypointsAndTapsInsertBetween() = runBlocking {
        val map = core.routeMap(PLACE, "laufen", RouteInput(null, null, wps, null, null), null, null, DE)!!
        val pixel = 360 / map.scale // degrees of longitude per pixel, more than of latitude
        wps.forEachIndexed { i, w ->
            val (lat, lon) = core.unprojectMapPoint(map, map.chain[i].x, map.chain[i].y)
            // Each unprojected chain point must land within one pixel's worth of longitude degrees
            // of its waypoint.
            assertEquals(w.lat, lat, pixel)
            assertEquals(w.lon, lon, pixel)
        }
        // The tap at 47.01, 8.015 is the exact midpoint of A and B, so the new waypoint must go in
        // at index 1, between them.
        assertEquals(1, core.waypointIndex(wps, 47.01, 8.015))
    }
}
