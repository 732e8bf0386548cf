/*
 * Launches MainActivity against a WeatherStandIn server and checks the overview through both its
 * texts and the state of OverviewViewModel. launch() seeds consent and optionally a place found by
 * a search on that server. day() waits for the Now: line and then reads the ready overview from
 * the model. Assertions therefore compare screen text with values the engine computed rather than
 * with written-out numbers. Some tests fix the server clock through standin.now, which stop()
 * clears.
 */
package eu.dorrolix.app.ui.overview

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import eu.dorrolix.app.MainActivity
import eu.dorrolix.app.R
import eu.dorrolix.app.Screen
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.data.HttpWeatherApi
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.stubs.WeatherStandIn
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The overview's jobs, from the launched app through its view model, the engine and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class OverviewScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("dorrolix", Context.MODE_PRIVATE)
    /**
     * The server starts at construction on a free port, and init builds the API URL from that
     * port.
     */
    private val server = WeatherStandIn.start(0)

    init {
        System.setProperty("dorrolix.api", "http://127.0.0.1:${server.address.port}/api/v1")
    }

    @After
    fun stop() {
        server.stop(0)
        // Clears any clock fixed by winter() or by a test, so it does not leak into the next one.
        System.clearProperty("standin.now")
    }

    private fun launch(place: String? = "Freiburg", consent: Boolean = true): Activity {
        val edit = prefs.edit().putBoolean("consent.v1", consent)
        // The first search hit from the same server is stored as the place, so the seeded place
        // matches what search returns.
        place?.let { edit.putString("place", runBlocking { HttpWeatherApi().searchPlaces(it) }.first().toJson().toString()) }
        edit.commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * ViewModelProvider on the activity returns the same OverviewViewModel instance that the
     * screen uses.
     */
    private fun model(a: Activity) = ViewModelProvider(a as ComponentActivity)[OverviewViewModel::class.java]

    private fun day(a: Activity): DayOverview {
        Screen.waitFor(a, 60) { t -> t.any { it.startsWith("Now: ") } }
        // The cast fails the test if the content is not Ready once the Now: line is shown.
        return (model(a).state.value.content as OverviewContent.Ready).overview
    }

    // A winter day ahead, so the stand-in has an avalanche bulletin for alpine places.
    private fun winter() = System.setProperty("standin.now", "${LocalDate.now().year + 1}-01-20T10:00")

    @Test
    fun pickingASearchResultLoadsItsDay() {
        val a = launch(place = null)
        Screen.waitFor(a) { it.contains(a.getString(R.string.overview_no_place)) }
        Screen.type(a, a.getString(R.string.search_label), "Konstanz")
        // Waits for the result's detail line before tapping its name.
        Screen.waitFor(a) { it.contains("Baden-Württemberg, Deutschland · 405 m") }
        Screen.click(a, "Konstanz")
        day(a)
        assertTrue(prefs.getString("place", "")!!.contains("Konstanz"))
    }

    @Test
    fun deviceLocationShowsTheProblemWithoutFixAndTheNamedPlaceWithOne() {
        val a = launch(place = null)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        Screen.click(a, a.getString(R.string.location_use))
        // Permission without any fix must show the unavailable message rather than load a day.
        Screen.waitFor(a) { it.contains(a.getString(R.string.location_unavailable)) }
        // After this fix, the same button must load a day for a place the model names Berlin.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405; time = 1 },
        )
        Screen.click(a, a.getString(R.string.location_use))
        day(a)
        assertEquals("Berlin", model(a).state.value.place?.name)
    }

    @Test
    fun choosingClimbingShowsTheRockCardAndSavesTheRockType() {
        val a = launch()
        day(a)
        Screen.click(a, "Climbing")
        Screen.waitFor(a) { it.contains(a.getString(R.string.rock_title)) }
        val state = model(a).state.value
        // Picks a rock type other than the current one, so the tap is a real change to persist.
        val other = state.labels!!.rock.gestein.first { it.id != state.conditions!!.rockSettings.gestein }
        Screen.click(a, other.label)
        // Choosing climbing must also have persisted the sport.
        assertEquals("klettern", prefs.getString("sport", null))
        assertTrue(prefs.getString("rock", "")!!.contains(other.id))
    }

    @Test
    fun swimmingShowsTheWaterCardAndSkiTouringTheAvalancheReport() {
        winter()
        val a = launch("Zugspitze")
        day(a)
        Screen.click(a, "Open-water swimming")
        Screen.waitFor(a) { it.contains(a.getString(R.string.water_title)) }
        Screen.click(a, "Ski touring")
        // Switching to ski touring must show the avalanche report and remove the water card, with
        // a longer wait allowed.
        Screen.waitFor(a, 60) { it.contains(a.getString(R.string.avalanche_title)) && a.getString(R.string.water_title) !in it }
    }

    @Test
    fun waterCardShowsTheCurrentHoursWater() {
        // A July afternoon at the coast, whose water is warmer than at midnight.
        System.setProperty("standin.now", "2026-07-15T16:00")
        val a = launch("Kiel")
        day(a)
        Screen.click(a, "Open-water swimming")
        Screen.waitFor(a) { it.contains(a.getString(R.string.water_title)) }
        val vm = model(a)
        // Index 16 is the hour of the fixed 16:00 clock, and the card must show that hour's water
        // temperature within 0.05.
        val water = vm.fetched!!.water!!.getJSONArray("hours").getJSONObject(16)
        assertEquals(water.getDouble("waterTempC"), vm.state.value.conditions!!.water!!.tempC, 0.05)
    }

    @Test
    fun weatherWarningsAreShown() {
        winter()
        val a = launch("Zugspitze")
        day(a)
        val warnings = model(a).state.value.warnings!!.warnings
        val texts = Screen.waitFor(a) { it.contains(a.getString(R.string.warnings_title)) }
        // Every warning headline in the model must appear among the shown texts.
        assertTrue(warnings.all { it.headline in texts })
    }

    @Test
    fun verdictShowsNowScoreLimitingFactorsReasonsAndAdvice() {
        val a = launch()
        val o = day(a)
        val labels = model(a).state.value.labels!!
        val texts = Screen.texts(a)
        // The limiting factors are the factor labels of the first hour's reasons with a positive
        // penalty.
        val factors = o.hours.first().reasons.filter { it.penalty > 0 }.map { labels.factor[it.factor] }
        // Blank advice is left out of the expected texts rather than searched for as an empty
        // string.
        assertTrue(texts.containsAll(factors + o.reasons + o.advice.ifBlank { null }.let(::listOfNotNull)))
        assertTrue(texts.contains(a.getString(R.string.verdict_now, o.score, labels.rating[o.rating])))
    }

    @Test
    fun theDaySwitchShowsTheOtherDaysHours() {
        val a = launch()
        // days[1] is tomorrow, and its minimum and maximum WBGT in metric, with one decimal, must
        // appear in the heat line after the switch.
        val hours = day(a).days[1].hours
        val units = UnitFormat(true)
        Screen.click(a, a.getString(R.string.day_tomorrow))
        val heat = a.getString(R.string.timeline_heat, units.temp(hours.minOf { it.wbgt }, 1), units.temp(hours.maxOf { it.wbgt }, 1))
        Screen.waitFor(a) { it.contains(heat) }
    }

    @Test
    fun outlookShowsEachDaysWindowAndMarksTheBestDay() {
        val a = launch()
        val o = day(a)
        val texts = Screen.texts(a)
        for (d in o.days) {
            val w = d.hardWindow ?: d.easyWindow
            // Characters 11 to 16 of the ISO times are the HH:mm part, preferring the hard window,
            // and a day without either window expects outlook_none.
            val line = if (w == null) a.getString(R.string.outlook_none) else w.startIso.substring(11, 16) + "–" + w.endIso.substring(11, 16)
            assertTrue(line, texts.any { it.startsWith(line) })
        }
        // Exactly one day carries the best marker.
        assertEquals(1, texts.count { it.endsWith(" · " + a.getString(R.string.outlook_best)) })
    }

    @Test
    fun plannedSessionStartsFromNowIsClampedAndCleared() {
        val a = launch()
        day(a)
        // Tapping the from now chip plans a session starting now, after which its weakest hour is
        // shown.
        Screen.click(a, Screen.texts(a).first { it.startsWith("from now") })
        Screen.waitFor(a) { t -> t.any { it.startsWith("Weakest hour") } }
        val vm = model(a)
        // 600 minutes must be clamped to 480 in the model's state.
        vm.setSessionMinutes(600)
        assertEquals(480, vm.state.value.sessionMinutes)
        Screen.waitFor(a) { it.contains(a.getString(R.string.session_minutes, 480)) }
        // The session is named by the engine's weakest hour of its eight, not by its start hour.
        val labels = vm.state.value.labels!!
        Screen.waitFor(a) { t ->
            val session = (vm.state.value.content as? OverviewContent.Ready)?.overview?.session
            val w = session?.worst
            // Waits until the engine has reassessed the session at 480 minutes and the screen
            // shows its weakest hour with clock, rating and score.
            session?.durationMin == 480 && w != null &&
                t.any { it.startsWith(a.getString(R.string.best_worst_hour, clockOf(w.time), labels.rating[w.rating], w.score)) }
        }
        // Clearing the start must remove the planned session from the model.
        Screen.click(a, a.getString(R.string.session_clear_start))
        Screen.waitFor(a) { it.contains(a.getString(R.string.session_no_start)) }
        assertNull(vm.state.value.planned)
    }

    @Test
    fun heatAlertAppliesTheSuggestedDuration() {
        // The highest score threshold over a day ahead lets the alert suggest a shorter session.
        prefs.edit().putString("alerts", """{"scoreThreshold":90,"lookaheadHours":24}""").commit()
        val a = launch()
        // Under these alert settings the day must carry an alert with a suggested duration.
        val suggested = day(a).alert!!.suggestedMinutes!!
        Screen.click(a, a.getString(R.string.alert_apply, suggested))
        Screen.waitFor(a) { it.contains(a.getString(R.string.alert_applied, suggested)) }
        assertEquals(suggested, model(a).state.value.sessionMinutes)
        // Applying the suggestion also writes baseMinutes, which the test expects as 75.
        assertEquals(75, prefs.getInt("baseMinutes", 0))
        // The reloaded alert still suggests from the 75-min base.
        val texts = Screen.waitFor(a) { it.contains(a.getString(R.string.alert_planned, suggested)) }
        assertTrue(texts.contains(a.getString(R.string.alert_apply, suggested)))
    }

    @Test
    fun acceptingConsentPersistsAndShowsTheDay() {
        // Without consent the consent screen comes first, and accepting it must persist consent.v1
        // and go on to load the day.
        val a = launch(consent = false)
        Screen.waitFor(a) { it.contains(a.getString(R.string.consent_title)) }
        Screen.click(a, a.getString(R.string.consent_accept))
        day(a)
        assertTrue(prefs.getBoolean("consent.v1", false))
    }
}
