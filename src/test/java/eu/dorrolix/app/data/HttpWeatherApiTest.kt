/*
 * Runs HttpWeatherApi against a WeatherStandIn server started before each test. The server's clock
 * is fixed through standin.now and the client is pointed at it through dorrolix.api. The URL is
 * set only after the server has started, because it needs the port the server was given. Both
 * properties are cleared after each test so they do not carry over. The tests cover forecast
 * layout, place search and naming, optional data that reads as null, warnings kept apart, and
 * server error text carried in ApiException.
 */
package eu.dorrolix.app.data

import com.sun.net.httpserver.HttpServer
import eu.dorrolix.stubs.WeatherStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The client against the stand-in server, with the stand-in's clock fixed. */
@RunWith(RobolectricTestRunner::class)
class HttpWeatherApiTest {
    private lateinit var server: HttpServer
    private val api = HttpWeatherApi()
    private val munich = Place("standin:munchen", "München", lat = 48.1374, lon = 11.5755)

    @Before
    fun start() {
        System.setProperty("standin.now", "2026-12-16T20:00")
        // Port 0 lets the system choose a free port, which is read back from the server's address.
        server = WeatherStandIn.start(0)
        System.setProperty("dorrolix.api", "http://127.0.0.1:${server.address.port}/api/v1")
    }

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty("dorrolix.api")
        System.clearProperty("standin.now")
    }

    @Test
    fun forecastHasHoursFromMidnightAndTheCurrentIndex() = runBlocking {
        val forecast = api.forecast(munich)
        val hours = forecast.getJSONArray("hours")
        assertTrue(hours.length() >= 72)
        // Hours start at midnight of the fixed day, and currentIndex must point at the hour
        // matching the fixed 20:00 clock.
        assertEquals("2026-12-16T00:00", hours.getJSONObject(0).getString("time"))
        assertEquals("2026-12-16T20:00", hours.getJSONObject(forecast.getInt("currentIndex")).getString("time"))
    }

    @Test
    fun searchAndPlaceNamesFindKnownPlaces() = runBlocking {
        val hit = api.searchPlaces("münch").first()
        // The first hit must equal munich with admin, country, code and elevation filled in, so
        // its id and coordinates must match exactly.
        assertEquals(munich.copy(admin = "Bayern", country = "Deutschland", countryCode = "DE", elevation = 519.0), hit)
        assertEquals("München", api.placeName(Coordinates(48.1, 11.5), "de"))
    }

    @Test
    fun missingOptionalDataReadsAsNull() = runBlocking {
        assertNotNull(api.airQuality(munich))
        // A missing avalanche bulletin for this place reads as null rather than throwing.
        assertNull(api.optionalData("/avalanche?" + api.coords(munich) + "&lang=de"))
        // Coordinates 0, 0 have no place name and read as null.
        assertNull(api.placeName(Coordinates(0.0, 0.0), "de"))
    }

    @Test
    fun warningsKeepSeparateRunsApart() = runBlocking {
        val warnings = api.warnings(Place("p", "Punkt", lat = 47.0, lon = 11.0), "en")!!
        // Two moderate gust warnings must stay as two entries instead of being merged into one.
        assertEquals(2, warnings.warnings.count { it.kind == "Wind gusts" && it.level == WarningLevel.MODERATE })
        // Each warning has mergedCount 1, and its areaDesc is the point's coordinates printed with
        // three decimals.
        assertTrue(warnings.warnings.all { it.mergedCount == 1 && it.areaDesc == "47.000, 11.000" })
        assertNull(warnings.region)
    }

    @Test
    fun serverErrorsCarryTheServerText() {
        // An unparseable date makes the server answer 400, and the exception carries that code and
        // the server's message after a fixed prefix.
        val e = assertThrows(ApiException::class.java) { runBlocking { api.archive(Coordinates(48.1, 11.5), "gestern") } }
        assertEquals(400, e.code)
        assertEquals("Server meldet missing or invalid date (yyyy-MM-dd)", e.message)
    }
}
