/*
 * Robolectric tests that drive the launched app's plan screen through the PlanTestApp helpers,
 * each against the local weather server with a saved place and its day already loaded. Every test
 * calls launch first, because activity and vm are set there. The tests click visible texts through
 * Screen, then check the view model's state, what the screen shows and, where the feature persists
 * something, the "dorrolix" preferences or the calendar file in the cache directory.
 */
package eu.dorrolix.app.ui.plan

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import eu.dorrolix.app.R
import eu.dorrolix.app.Screen
import eu.dorrolix.app.core.NutritionSettings
import java.io.File
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The session, nutrition, calendar and filtered-hours cards of the plan screen. */
@RunWith(RobolectricTestRunner::class)
class PlanCardsTest : PlanTestApp() {

    /**
     * Reads the persisted "nutrition" JSON rather than the view model's copy, so assertions prove
     * the value was saved; the !! fails the test if nothing was stored under that key.
     */
    private fun storedNutrition() = NutritionSettings.fromJson(
        JSONObject(app.getSharedPreferences("dorrolix", Context.MODE_PRIVATE).getString("nutrition", null)!!),
    )

    @Test
    fun sessionCardPlansFromItsLinksAndShowsTheAdoptedRoutesBrief() {
        launch()
        openPlan()
        // Only the text before the first semicolon is matched, with startsWith, so the check
        // ignores whatever follows in that string.
        val noStart = text(R.string.plan_no_start_no_window).substringBefore(";")
        val texts = Screen.waitFor(activity) { t -> t.any { it.startsWith(noStart) } }
        // The "from now" link plans the session from the current minute
        val fromNow = text(R.string.session_from_now, "").dropLast(1)
        Screen.click(activity, texts.first { it.startsWith(fromNow) })
        until { overview().session != null }
        shows(text(R.string.plan_session_hint))
        // A GPX route assessed and adopted: the card shows its name, distance and ascent
        route.openFile(activity, runde())
        until { route.state.value.fileName == "Runde" }
        route.evaluate()
        // Assessing the route can take longer than until's default of 30 seconds, so this wait
        // allows 60.
        until(60) { route.state.value.result?.avgScore != null }
        Screen.click(activity, text(R.string.route_adopt))
        // Distance and ascent come from the track written by runde(): 0.02° of latitude gives 2.2
        // km, and the heights 300, 350, 330 m add up to 50 m of climb, because the final descent
        // does not count.
        shows(text(R.string.plan_session_route, "2.2 km", "50 m"))
        assertTrue(Screen.texts(activity).contains("Runde"))
        // Clearing the start brings the hint back
        Screen.click(activity, text(R.string.session_clear_start))
        until { vm.state.value.planned == null }
        Screen.waitFor(activity) { t -> t.any { it.startsWith(noStart) } }
    }

    @Test
    fun nutritionSettingsAreSavedAndReachTheEngineOnlyWhenEnabled() {
        launch()
        openPlan()
        // Nutrition advice is only present while nutrition is enabled, as the onboarding step
        // below shows when it turns null.
        until { overview().nutrition != null }
        val advice = overview().nutrition!!
        shows(advice.intro)
        // The "during" step starts open, the others closed
        val during = advice.steps.first { it.id == "during" }.items.first().text
        val before = advice.steps.first { it.id == "before" }.items.first().text
        val texts = Screen.texts(activity)
        // The bullet of the first "during" item is on screen but the one for "before" is not,
        // which shows that only the "during" step starts expanded.
        assertTrue(texts.any { it.startsWith("• $during") })
        assertFalse(texts.any { it.startsWith("• $before") })
        // Starting onboarding again disables nutrition: the advice disappears and the stored flag
        // turns false.
        Screen.click(activity, text(R.string.nutrition_onboarding_again))
        until { overview().nutrition == null }
        assertFalse(storedNutrition().enabled)
        Screen.click(activity, text(R.string.nutrition_setup))
        until { overview().nutrition != null }
        // The settings section header is matched with its " ▾" suffix.
        Screen.click(activity, text(R.string.nutrition_settings) + " ▾")
        Screen.click(activity, text(R.string.nutrition_salty))
        // Salty sweat: 1500 mg sodium per litre instead of 900
        until { overview().nutrition!!.metrics.any { it.hint.contains("1500") } }
        // The trailing "x" is dropped by the field, so the state holds 80.
        Screen.type(activity, text(R.string.nutrition_body_mass, "kg"), "80x")
        until { vm.state.value.nutrition.bodyMassKg == 80 }
        assertTrue(storedNutrition().let { it.enabled && it.saltySweater && it.bodyMassKg == 80 })
    }

    @Test
    fun calendarFileHoldsTheEventsOfTheChosenKinds() {
        launch()
        // The session is planned on the third loaded hour before the plan screen is opened.
        vm.planSession(overview().hours[2].time)
        until { overview().session != null }
        openPlan()
        val file = File(app.cacheDir, "kalender/dorrolix.ics")
        Screen.click(activity, text(R.string.plan_calendar_session))
        until { file.exists() }
        val session = file.readText()
        // Splitting on the marker gives one part more than there are events, so this asserts
        // exactly one VEVENT.
        assertEquals(1, session.split("BEGIN:VEVENT").size - 1)
        assertTrue(session.contains("SUMMARY:Planned session"))
        // The export starts a chooser whose wrapped view intent points at the cache file through
        // the app's content URI.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated on newer APIs, but it still returns the
        // wrapped intent here.
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://eu.dorrolix.app.dateien/kalender/dorrolix.ics", view.data.toString())
        Screen.click(activity, text(R.string.plan_calendar_windows))
        // Exporting the windows rewrites the same file with hard or easy session events, and the
        // planned session is still in it.
        until { file.readText().let { it.contains("SUMMARY:Hard session") || it.contains("SUMMARY:Easy session") } }
        assertTrue(file.readText().contains("SUMMARY:Planned session"))
        assertFalse(Screen.texts(activity).contains(text(R.string.plan_calendar_failed)))
        // A cancelled export is no failure
        val failed = mutableStateOf(false)
        runBlocking {
            // The write lambda suspends forever, and yield lets the job reach that point before it
            // is cancelled; the cancellation must not set failed.
            val job = launch { writeAndOpenCalendar(activity, { awaitCancellation() }, true, failed) }
            yield()
            job.cancelAndJoin()
        }
        assertFalse(failed.value)
    }

    @Test
    fun filteredHoursAreCountedPerReason() {
        launch()
        openPlan()
        // Counts ineligible hours per reason label; each count must appear in the plural string,
        // for example 3 hours with one label give the quantity form for 3.
        val counts = overview().eligibility.filter { !it.eligible }.groupingBy { it.label }.eachCount()
        assertTrue(counts.isNotEmpty())
        for ((reason, n) in counts) {
            shows(activity.resources.getQuantityString(R.plurals.plan_filter_reason, n, n, reason))
        }
    }
}
