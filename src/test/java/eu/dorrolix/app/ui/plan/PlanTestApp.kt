package eu.dorrolix.app.ui.plan

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import eu.dorrolix.app.MainActivity
import eu.dorrolix.app.R
import eu.dorrolix.app.Screen
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.ui.overview.OverviewContent
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.stubs.WeatherStandIn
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

    fun launch(prefs: (android.content.SharedPreferences.Editor) -> Unit = {}) {
        System.setProperty("dorrolix.api", "http://127.0.0.1:${server.address.port}/api/v1")
        val place = Place("standin:freiburg", "Freiburg im Breisgau", lat = 47.999, lon = 7.8421)
        app.getSharedPreferences("dorrolix", Context.MODE_PRIVATE).edit()
            .putString("place", place.toJson().toString()).also(prefs).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        vm = ViewModelProvider(activity)[OverviewViewModel::class.java]
        until(60) { vm.state.value.content is OverviewContent.Ready }
    }

    fun openPlan() = Screen.click(activity, activity.getString(R.string.nav_plan))

    /** Runs the app until [done] holds. */
    fun until(seconds: Long = 30, done: () -> Boolean) = Screen.waitFor(activity, seconds) { done() }

    fun shows(text: String) = Screen.waitFor(activity) { it.contains(text) }

    fun text(id: Int, vararg args: Any): String = activity.getString(id, *args)

    /** Two waypoints a few km apart, routed along the stand-in's roads. */
    fun twoWaypoints() {
        route.addWaypoint(Place("a", "Freiburg im Breisgau", lat = 47.999, lon = 7.8421))
        route.addWaypoint(Place("b", "Kirchzarten", lat = 47.965, lon = 7.953))
        until { route.state.value.let { it.roadKm != null && !it.roadLoading && it.outline != null } }
    }
}
