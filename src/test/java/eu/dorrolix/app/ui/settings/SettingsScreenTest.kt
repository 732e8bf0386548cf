/*
 * Robolectric tests of the settings screen in MainActivity, checking that each control writes the
 * "dorrolix" preferences and reaches OverviewViewModel's state, and in some cases the window,
 * files or started activities. open() must come first in each test. With a place, it starts the
 * local weather server, points the "dorrolix.api" property at it and saves FREIBURG; it then
 * builds the activity and navigates to settings. The helpers resolve strings from the activity,
 * wait up to 60 seconds, read stored JSON, and answer the system file picker through Robolectric
 * shadows, so export and restore run against temporary files. stop() shuts down the server when
 * one was started.
 */
package eu.dorrolix.app.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import eu.dorrolix.app.DorroLixApplication
import eu.dorrolix.app.MainActivity
import eu.dorrolix.app.R
import eu.dorrolix.app.Screen
import eu.dorrolix.app.core.AthleteProfile
import eu.dorrolix.app.core.DiaryEntry
import eu.dorrolix.app.core.HeatProfile
import eu.dorrolix.app.core.TimeProfileSet
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.data.ThemeMode
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.overview.OverviewContent
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.overview.factory
import eu.dorrolix.stubs.WeatherStandIn
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The settings screen in the launched app, against the stand-in server where a day is needed. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("dorrolix", Context.MODE_PRIVATE)
    /**
     * Stays null when open runs without a place, so stop() has nothing to shut down.
     */
    private var server: com.sun.net.httpserver.HttpServer? = null
    private lateinit var controller: ActivityController<MainActivity>
    private val activity: Activity get() = controller.get()
    /**
     * Read anew on each access; ViewModelProvider hands back the activity's existing instance for
     * this class, so every test step sees the same view model.
     */
    private val vm: OverviewViewModel
        get() = ViewModelProvider(controller.get(), (app as DorroLixApplication).container.factory())[OverviewViewModel::class.java]
    /**
     * The !! fails the test if the state has no score yet.
     */
    private val score get() = vm.state.value.score!!

    @After
    fun stop() {
        server?.stop(0)
    }

    /** Starts the app on the settings screen; with a place, against the stand-in until the score cards show. */
    private fun open(place: Boolean = true) {
        // The server address and the place are stored before the activity is built and set up, so
        // they are in place when it starts.
        if (place) {
            server = WeatherStandIn.start(0)
            System.setProperty("dorrolix.api", "http://127.0.0.1:${server!!.address.port}/api/v1")
            prefs.edit().putString("place", FREIBURG.toJson().toString()).commit()
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Screen.click(activity, s(R.string.nav_settings))
        if (place) Screen.waitFor(activity, 60) { it.contains(s(R.string.heat_title)) }
    }

    private fun s(id: Int, vararg args: Any): String = activity.getString(id, *args)

    private fun until(done: () -> Boolean) = Screen.waitFor(activity, 60) { done() }

    /**
     * Throws if the key was never stored, which fails the test.
     */
    private fun json(key: String) = JSONObject(prefs.getString(key, null)!!)

    /** A document for the system picker to hand out: content:// streams on [file]. */
    private fun document(file: File): Uri = Uri.parse("content://documents/${file.name}").also { uri ->
        val resolver = shadowOf(app.contentResolver)
        // Both suppliers open the same file, so what an export writes an import can read back;
        // each request gets a fresh stream.
        resolver.registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        resolver.registerInputStreamSupplier(uri) { FileInputStream(file) }
    }

    /** Answers the system file picker that the screen opened, with [uri] or (null) as cancelled. */
    private fun pick(uri: Uri?) {
        val shadow = shadowOf(activity)
        // Waits for the picker the screen launched, consumes it, and answers OK with the URI as
        // data or CANCELED with no data. Idling the main looper then runs the result callback
        // before the test goes on.
        until { shadow.peekNextStartedActivityForResult() != null }
        val started = shadow.nextStartedActivityForResult
        shadow.receiveResult(started.intent, if (uri != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, uri?.let { Intent().setData(it) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun darkThemePersistsReachesTheStateAndTheWindow() {
        open(place = false)
        Screen.click(activity, s(R.string.theme_dark))
        assertEquals("dark", prefs.getString("themeMode", null))
        assertEquals(ThemeMode.DARK, vm.state.value.themeMode)
        // A luminance below 0.5 for the window background colour means a dark theme was applied.
        until { Color.luminance((activity.window.decorView.background as ColorDrawable).color) < 0.5f }
    }

    @Test
    fun englishMakesTheEngineLabelsEnglish() {
        // German is stored first, so the label changing to "Running" proves the labels were
        // fetched again.
        prefs.edit().putString("lang", "de").commit()
        open()
        assertEquals("Laufen", vm.state.value.labels!!.sports.first { it.id == "laufen" }.label)
        Screen.click(activity, s(R.string.language_en))
        until { vm.state.value.labels!!.sports.first { it.id == "laufen" }.label == "Running" }
        assertEquals("en", prefs.getString("lang", null))
        Screen.waitFor(activity, 60) { it.contains("Settings") }
    }

    @Test
    fun imperialConvertsTheRouteNumbersAndFetchesLabelsAgain() {
        open()
        // Seeds the distance directly in the route state; 10 km is 6.21 miles, shown as "6.2".
        vm.route._state.update { it.copy(distanceText = "10") }
        Screen.click(activity, s(R.string.units_imperial))
        assertFalse(prefs.getBoolean("metric", true))
        assertEquals("6.2", vm.route._state.value.distanceText)
        until { !vm.labelsStale && vm.state.value.content is OverviewContent.Ready }
        Screen.waitFor(activity) { t -> t.any { it.endsWith("°F") } }
    }

    @Test
    fun heatThresholdStepPersistsAndResetRestoresTheSportDefault() {
        open()
        until { vm.state.value.content is OverviewContent.Ready }
        // Keeps the current content so that the identity check below can prove a new overview was
        // produced.
        val day = vm.state.value.content
        val before = score.heatProfile
        Screen.click(activity, "+")
        // One "+" step raises this threshold by 0.5.
        until { score.heatProfile.gelb == before.gelb + 0.5 }
        // The overview is assessed again with the changed profile.
        until { vm.state.value.content.let { it is OverviewContent.Ready && it !== day } }
        // The custom profile is stored under "heatProfiles" by sport id, with preset "custom";
        // reset removes that key entirely.
        val stored = HeatProfile.fromJson(json("heatProfiles").getJSONObject("laufen"))
        assertEquals(before.gelb + 0.5, stored.gelb, 0.0)
        assertEquals("custom", stored.preset)
        Screen.click(activity, s(R.string.heat_reset))
        until { score.heatProfile == before }
        assertFalse(json("heatProfiles").has("laufen"))
    }

    @Test
    fun athleteProfilePersistsAndItsEffectIsShown() {
        open()
        Screen.click(activity, s(R.string.athlete_lead))
        // Clicking the lead must enable the profile and show the mass field.
        Screen.waitFor(activity) { score.athlete.enabled && it.contains(s(R.string.athlete_mass, "kg")) }
        Screen.type(activity, s(R.string.athlete_mass, "kg"), "95")
        until { score.athlete.massKg == 95.0 }
        assertEquals(AthleteProfile.fromJson(json("athlete")), score.athlete)
        // The expected effect text uses the signed comfort delta formatted for metric units.
        val effect = s(R.string.athlete_effect, UnitFormat(true).deltaSigned(score.athleteEffect.comfortDeltaK))
        Screen.waitFor(activity) { it.contains(effect) }
        // An emptied body-fat field stores no body fat.
        Screen.type(activity, s(R.string.athlete_body_fat), "24")
        until { score.athlete.bodyFatPct == 24.0 }
        Screen.type(activity, s(R.string.athlete_body_fat), "")
        until { score.athlete.bodyFatPct == null }
        assertTrue(json("athlete").isNull("bodyFatPct"))
    }

    @Test
    fun addedTimeProfilePersists() {
        open()
        // The new profile is appended at the end with the default name, and the stored set must
        // equal the state's.
        val count = score.timeProfiles.profiles.size
        Screen.click(activity, "+ " + s(R.string.times_add))
        until { score.timeProfiles.profiles.size == count + 1 }
        assertEquals(score.timeProfiles, TimeProfileSet.fromJson(json("timeProfiles")))
        assertEquals(s(R.string.times_new_name), score.timeProfiles.profiles.last().name)
    }

    @Test
    fun alertHeatThresholdPersists() {
        open()
        // Clicks the label the loaded labels give for level "rot".
        Screen.click(activity, vm.state.value.labels!!.heatLevel("rot"))
        until { score.alerts.heatThreshold == "rot" }
        assertEquals("rot", json("alerts").getString("heatThreshold"))
    }

    @Test
    fun restoredBackupBringsBackPlaceSportAndDiary() {
        // The sport and one diary entry are stored before launch so that the export includes them;
        // they are removed after the export, and the import must bring them back.
        val entry = DiaryEntry("e1", "2026-07-01", "rennrad", 60, 3, 21.5, 70, "gelb", null)
        prefs.edit().putString("sport", "rennrad").putString("diary", JSONArray().put(entry.toJson()).toString()).commit()
        open()
        // One temporary file serves as the target of the export and as the source of the import.
        val uri = document(File.createTempFile("backup", ".json"))
        Screen.click(activity, s(R.string.backup_export))
        pick(uri)
        Screen.waitFor(activity, 60) { it.contains(s(R.string.backup_saved)) }
        prefs.edit().remove("place").remove("sport").remove("diary").commit()
        Screen.click(activity, s(R.string.backup_import))
        pick(uri)
        Screen.waitFor(activity, 60) { it.contains(s(R.string.restore_done)) }
        assertEquals(FREIBURG, vm.settings.place)
        assertEquals("rennrad", vm.state.value.sport)
        assertEquals(listOf("e1"), vm.settings.diary.map { it.id })
    }

    @Test
    fun hoursCsvIsSavedAndACancelledExportIsNoFailure() {
        open()
        until { vm.state.value.content is OverviewContent.Ready }
        val file = File.createTempFile("hours", ".csv")
        Screen.click(activity, s(R.string.export_csv))
        pick(document(file))
        val texts = Screen.waitFor(activity, 60) { t -> t.any { it.endsWith(" hours exported.") } }
        // The count is the message's first word; the file must have exactly one non-blank line
        // more than that. For example, "72 hours exported." needs 73 lines.
        val rows = texts.first { it.endsWith(" hours exported.") }.substringBefore(" ").toInt()
        assertEquals(rows + 1, file.readLines().count { it.isNotBlank() })
        Screen.click(activity, s(R.string.export_json))
        // A cancelled JSON export must not show the failure text.
        pick(null)
        assertFalse(Screen.texts(activity).contains(s(R.string.export_failed)))
    }

    @Test
    fun selfCheckReportsEveryReferenceCaseAsMatching() {
        open(place = false)
        Screen.click(activity, s(R.string.settings_selfcheck))
        // Reference case ids are the asset file names without ".json"; the summary must report all
        // of them matching, and each id must appear with "matches (".
        val ids = app.assets.list("core/reference/forecast")!!.map { it.removeSuffix(".json") }
        val texts = Screen.waitFor(activity, 60) { t -> t.any { it.endsWith(s(R.string.selfcheck_summary, ids.size, ids.size)) } }
        val report = texts.first { it.contains(s(R.string.selfcheck_summary, ids.size, ids.size)) }
        ids.forEach { assertTrue(report, report.contains("$it: matches (")) }
    }

    @Test
    fun consentIsAcceptedAndRevokedAndLegalLinksOpen() {
        open(place = false)
        Screen.click(activity, s(R.string.settings_consent_show))
        // The defaults given to getBoolean are the opposite of the expected values, so a missing
        // key fails the assertion.
        assertTrue(prefs.getBoolean("consent.v1", false))
        Screen.click(activity, s(R.string.settings_consent_revoke))
        assertFalse(prefs.getBoolean("consent.v1", true))
        Screen.waitFor(activity) { it.contains(s(R.string.settings_consent_open)) }
        Screen.click(activity, s(R.string.legal_privacy))
        // The privacy link must start an activity whose data ends in "/privacy".
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().endsWith("/privacy"))
    }

    private companion object {
        /**
         * The place saved by open() and expected back after a restore; the equality check needs
         * all its fields to survive the JSON round trip.
         */
        val FREIBURG = Place("standin:freiburg", "Freiburg im Breisgau", lat = 47.995, lon = 7.85)
    }
}
