package eu.dorrolix.app.ui.plan

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import eu.dorrolix.app.MainActivity
import eu.dorrolix.app.R
import eu.dorrolix.app.Screen
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.ui.overview.OverviewContent
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.stubs.WeatherStandIn
import java.io.File
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The app on the stand-in server with a saved place and its day loaded; tests reach the plan screen from it. */
abstract class PlanTestApp {
    val app = RuntimeEnvironment.getApplication()
    private val server = WeatherStandIn.start(0)
    lateinit var activity: MainActivity
    lateinit var vm: OverviewViewModel
    val route get() = vm.route

    @After
    fun stop() = server.stop(0)

    fun launch() {
        System.setProperty("dorrolix.api", "http://127.0.0.1:${server.address.port}/api/v1")
        val place = Place("standin:freiburg", "Freiburg im Breisgau", lat = 47.999, lon = 7.8421)
        app.getSharedPreferences("dorrolix", Context.MODE_PRIVATE).edit()
            .putString("place", place.toJson().toString()).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        vm = ViewModelProvider(activity)[OverviewViewModel::class.java]
        until(60) { vm.state.value.content is OverviewContent.Ready }
    }

    /** The day the view model has loaded. */
    fun overview() = (vm.state.value.content as OverviewContent.Ready).overview

    fun openPlan() = Screen.click(activity, activity.getString(R.string.nav_plan))

    /** Runs the app until [done] holds. */
    fun until(seconds: Long = 30, done: () -> Boolean) = Screen.waitFor(activity, seconds) { done() }

    fun shows(text: String) = Screen.waitFor(activity) { it.contains(text) }

    fun text(id: Int, vararg args: Any): String = activity.getString(id, *args)

    /** A picked GPX file: the track "Runde", 0.02° north (2.2 km) with 50 m of climb. */
    fun runde(): Uri = Uri.fromFile(File(app.cacheDir, "runde.gpx").apply {
        writeText(
            """<?xml version="1.0"?><gpx version="1.1"><trk><name>Runde</name><trkseg>
            <trkpt lat="48.00" lon="7.85"><ele>300</ele></trkpt><trkpt lat="48.01" lon="7.85"><ele>350</ele></trkpt>
            <trkpt lat="48.02" lon="7.85"><ele>330</ele></trkpt></trkseg></trk></gpx>""",
        )
    })

    /** Two waypoints a few km apart, routed along the stand-in's roads. */
    fun twoWaypoints() {
        route.addWaypoint(Place("a", "Freiburg im Breisgau", lat = 47.999, lon = 7.8421))
        route.addWaypoint(Place("b", "Kirchzarten", lat = 47.965, lon = 7.953))
        until { route.state.value.let { it.roadKm != null && !it.roadLoading && it.outline != null } }
    }
}
