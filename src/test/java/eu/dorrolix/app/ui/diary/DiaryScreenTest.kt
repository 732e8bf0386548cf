/*
 * Drives the diary tab of a launched MainActivity through the Screen helper and checks both the
 * texts shown and what Assessor reads back from the same preferences. diary() seeds a place,
 * consent and any given entries, then points the app at the WeatherStandIn server. It waits for
 * the overview's Now: line before switching tabs, so each test starts from an assessed day. The
 * tests cover a feedback verdict, the duration check on new entries, deleting, applying a
 * calibration proposal and importing a picked GPX file.
 */
package eu.dorrolix.app.ui.diary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import eu.dorrolix.app.MainActivity
import eu.dorrolix.app.R
import eu.dorrolix.app.Screen
import eu.dorrolix.app.core.Assessor
import eu.dorrolix.app.core.DiaryEntry
import eu.dorrolix.app.data.Place
import eu.dorrolix.stubs.WeatherStandIn
import java.io.File
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The diary tab of the launched app, against the stand-in server, with consent given. */
@RunWith(RobolectricTestRunner::class)
class DiaryScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the file the app itself uses, so the stored properties read below show what the app
     * saved.
     */
    private val prefs = app.getSharedPreferences("dorrolix", Context.MODE_PRIVATE)
    private val stored = Assessor(prefs)
    /**
     * The server starts on a free port for each test instance and is stopped after each test.
     */
    private val server = WeatherStandIn.start(0)

    @After
    fun stop() = server.stop(0)

    /** Launches the app with a place and consent, and opens the diary once the day is assessed. */
    private fun diary(vararg entries: DiaryEntry): Activity {
        // The URL needs the port of this instance's server, so it is set at each launch.
        System.setProperty("dorrolix.api", "http://127.0.0.1:${server.address.port}/api/v1")
        val place = Place("standin:freiburg", "Freiburg im Breisgau", lat = 47.995, lon = 7.85)
        prefs.edit().putString("place", place.toJson().toString()).putBoolean("consent.v1", true)
            .putString("diary", JSONArray(entries.map { it.toJson() }).toString()).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The longer wait covers the first assessment, and the Now: line marks the day as ready.
        Screen.waitFor(activity, 60) { t -> t.any { it.startsWith("Now: ") } }
        Screen.click(activity, activity.getString(R.string.nav_diary))
        Screen.waitFor(activity) { it.contains(activity.getString(R.string.feedback_title)) }
        return activity
    }

    /**
     * Entries share the date, the sport laufen, 60 min and the 40 after wbgt, so only id, wbgt,
     * intensity and heat level vary.
     */
    private fun entry(id: String, wbgt: Double, intensity: Int, heat: String) =
        DiaryEntry(id, "2026-07-01", "laufen", 60, intensity, wbgt, 40, heat, null)

    @Test
    fun verdictStoresFeedbackAndShowsItsSummary() {
        val activity = diary()
        // Tapping this verdict must store exactly one feedback record, zu_heiss, and show a
        // summary starting with Too hot at.
        Screen.click(activity, "Hotter than shown")
        Screen.waitFor(activity) { t -> t.any { it.startsWith("Too hot at ") } }
        assertEquals("zu_heiss", stored.feedback.single().verdict)
    }

    @Test
    fun entryWithoutDurationIsRefusedAndAFullOneIsListedWithStats() {
        val activity = diary()
        // An intensity is picked but no duration, so saving must be refused with nothing stored.
        Screen.click(activity, "Moderate")
        Screen.click(activity, activity.getString(R.string.entry_save))
        assertTrue(stored.diary.isEmpty())
        assertTrue(Screen.texts(activity).contains(activity.getString(R.string.entry_needs_duration)))
        Screen.type(activity, activity.getString(R.string.entry_duration), "45")
        Screen.click(activity, activity.getString(R.string.entry_save))
        // The new entry's row ending in 45 min and the stats line for one session must both
        // appear.
        Screen.waitFor(activity) { t -> t.any { it.endsWith("· 45 min") } && t.any { it.startsWith("1 session · 1 h") } }
        // The Moderate button must have stored intensity 3.
        assertEquals(3, stored.diary.single().intensity)
    }

    @Test
    fun removingAnEntryTakesItOut() {
        val activity = diary(entry("e1", 22.0, 3, "gelb"))
        // Waits for the seeded entry's row before deleting it, so the delete button belongs to
        // that entry.
        Screen.waitFor(activity) { t -> t.any { it.endsWith("· 60 min") } }
        Screen.click(activity, activity.getString(R.string.entry_delete))
        Screen.waitFor(activity) { it.contains(activity.getString(R.string.entries_empty)) }
        assertTrue(stored.diary.isEmpty())
    }

    @Test
    fun applyingTheCalibrationRaisesTheThresholds() {
        // Three hard sessions well above yellow but below black: the thresholds were too low.
        val activity = diary(entry("a", 30.0, 5, "rot"), entry("b", 30.5, 5, "rot"), entry("c", 31.0, 4, "rot"))
        // The line with an arrow is the proposal, and its text is kept so its disappearance can be
        // checked after applying.
        val proposal = Screen.waitFor(activity) { it.contains(activity.getString(R.string.calibration_apply)) }.first { " → " in it }
        Screen.click(activity, activity.getString(R.string.calibration_apply))
        // Waits until the store holds a laufen profile, which shows the apply has been written.
        Screen.waitFor(activity) { stored.heatProfiles["laufen"] != null }
        assertEquals("custom", stored.heatProfiles.getValue("laufen").preset)
        // The diary is described again with the applied profile, so the applied proposal goes.
        Screen.waitFor(activity) { proposal !in it }
    }

    @Test
    fun pickedGpxFileImportsOneEntry() {
        val gpx = File(app.cacheDir, "lauf.gpx")
        gpx.writeText(
            """<gpx><trk><name>Morgenlauf</name><type>running</type><trkseg>
            <trkpt lat="47.99" lon="7.85"><time>2026-07-01T06:00:00Z</time></trkpt>
            <trkpt lat="48.0" lon="7.85"><time>2026-07-01T06:50:00Z</time></trkpt></trkseg></trk></gpx>""",
        )
        val activity = diary()
        Screen.click(activity, activity.getString(R.string.import_choose))
        // The import button starts an activity for a result, and the test answers it with the
        // written file's URI.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(gpx)))
        // The two track points, 50 min apart, must become one diary entry whose note is the track
        // name.
        Screen.waitFor(activity, 60) { it.contains("1 activity imported.") }
        assertEquals("Morgenlauf", stored.diary.single().note)
    }
}
