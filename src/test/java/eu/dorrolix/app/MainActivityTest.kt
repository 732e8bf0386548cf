/*
 * Runs MainActivity under Robolectric and reads the screen through Screen in three start states:
 * no saved place, a saved place served by a local WeatherStandIn server, and a server that is
 * unreachable at first and then comes up before a retry.
 */
package eu.dorrolix.app

import android.content.Context
import eu.dorrolix.app.data.Place
import eu.dorrolix.stubs.WeatherStandIn
import java.net.ServerSocket
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app as the host starts it: MainActivity with the container, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: com.sun.net.httpserver.HttpServer? = null

    @After
    fun stop() {
        // server stays null in tests that start no server, so the stop is skipped there; 0 means
        // stop without waiting.
        server?.stop(0)
    }

    @Before
    fun acceptConsent() {
        // commit writes synchronously, so the flag is stored before any activity is built.
        app.getSharedPreferences("dorrolix", Context.MODE_PRIVATE).edit().putBoolean("consent.v1", true).commit()
    }

    private fun savePlace() {
        val place = Place("standin:freiburg", "Freiburg im Breisgau", lat = 47.995, lon = 7.85)
        app.getSharedPreferences("dorrolix", Context.MODE_PRIVATE).edit().putString("place", place.toJson().toString()).commit()
    }

    /**
     * The property stays set after a test ends, so each test that talks to a server sets it again.
     */
    private fun useServerAt(port: Int) = System.setProperty("dorrolix.api", "http://127.0.0.1:$port/api/v1")

    @Test
    fun withoutPlaceShowsTheNoPlaceState() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.waitFor(activity) { it.contains(activity.getString(R.string.overview_no_place)) }
    }

    @Test
    fun withSavedPlaceShowsTheDaysVerdict() {
        server = WeatherStandIn.start(0)
        useServerAt(server!!.address.port)
        savePlace()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to 60 seconds, instead of the 30-second default, for a text starting with "Now:
        // ".
        val texts = Screen.waitFor(activity, 60) { t -> t.any { it.startsWith("Now: ") } }
        assertTrue(texts.contains("Freiburg im Breisgau"))
    }

    @Test
    fun unreachableServerShowsNetworkFailureAndRetryLoadsOnceItIsBack() {
        // use closes the socket at once, which leaves a free port with nothing listening on it
        // until WeatherStandIn starts there.
        val port = ServerSocket(0).use { it.localPort }
        useServerAt(port)
        savePlace()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.waitFor(activity, 60) { it.contains(activity.getString(R.string.failure_network)) }
        server = WeatherStandIn.start(port)
        Screen.click(activity, activity.getString(R.string.retry))
        Screen.waitFor(activity, 60) { t -> t.any { it.startsWith("Now: ") } }
    }
}
