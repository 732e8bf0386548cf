/*
 * Drives the core from assessor() through the diary features and checks each result against values
 * the test derives from its own input. The backup test round-trips a JSON payload, then raises
 * only the version field to check that readBackup refuses it. The import test plans a GPX track
 * and feeds a one-day archive keyed by the planned spot. It then compares the entry's WBGT with
 * that archive's hourly values. The calendar and export test counts distinct window starts and
 * hours from the same forecast, with nowIso shared between both calls.
 */
package eu.dorrolix.app.core

import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Backup, import, feedback, calendar and export through the real core. */
@RunWith(RobolectricTestRunner::class)
class DiaryCoreTest {
    private val core = assessor()
    /**
     * Calendar and export both take this instant as "now", so they see the same first day.
     */
    private val nowIso = "2026-06-30T22:00:00Z" // local midnight of the forecast's first day

    @Test
    fun backupReadsBackAndRefusesNewerVersion() = runBlocking {
        val data = JSONObject().put("sport", "laufen").put("diary", JSONArray().put(JSONObject().put("id", "e1").put("wbgt", 21.5)))
        // Only the content half of the pair from buildBackup is read back, and its data must
        // serialise to exactly the same JSON text as the input.
        val content = core.buildBackup(data, nowIso).second
        val back = core.readBackup(content)
        assertTrue(back.getBoolean("ok"))
        assertEquals(data.toString(), back.getJSONObject("data").toString())
        // Only the version differs from a backup that was just accepted, so the refusal can come
        // only from the version check.
        val refused = core.readBackup(JSONObject(content).put("version", 99).toString())
        assertFalse(refused.getBoolean("ok"))
        assertEquals("newer-version", refused.getString("error"))
    }

    @Test
    fun gpxActivityImportsWithArchiveWbgt() = runBlocking {
        val gpx = """<gpx><trk><type>running</type><trkseg>
            <trkpt lat="47.0" lon="8.0"><time>2026-07-01T06:00:00Z</time></trkpt>
            <trkpt lat="47.005" lon="8.0"><time>2026-07-01T06:45:00Z</time></trkpt>
            <trkpt lat="47.01" lon="8.0"><time>2026-07-01T07:30:00Z</time></trkpt></trkseg></trk></gpx>"""
        val plan = core.planImport(listOf("lauf.gpx" to gpx), null)
        val spot = plan.spots.single()
        // Only hour index 9 of the one-day archive is made hot, at 28.0 tempC and 800
        // radiationWm2; every other hour keeps whatever forecast() builds.
        val archive = forecast(spot.date, days = 1) { i, h -> if (i == 9) h.put("tempC", 28.0).put("radiationWm2", 800) }
        // The archive is handed over under the planned spot's key, so the core must match the
        // import to it by that key.
        val result = core.assessImport(plan, null, mapOf(spot.key to archive), null, DE)
        assertEquals(1, result.entries.length())
        // hottest archive hour of 08:00–09:30 local (UTC+2)
        val hours = core.day(archive).hours
        // Comparing with the larger of hours 8 and 9 keeps the check valid whichever of the two
        // covered hours the core finds hotter.
        assertEquals(maxOf(hours[8].wbgt, hours[9].wbgt), result.entries.getJSONObject(0).getDouble("wbgt"), 1e-9)
    }

    @Test
    fun tooHotFeedbackLowersThresholds() = runBlocking {
        // With every optional input null, this is the profile the core fills in for laufen.
        val p = core.describeSettings("laufen", null, null, null, null, DE, null).heatProfile
        // A zu_heiss verdict at one degree above gelb must lower both gelb and schwarz and report
        // the profile as changed.
        val c = core.applyFeedback(p, "zu_heiss", p.gelb + 1, DE)
        assertTrue(c.changed)
        assertTrue(c.profile.gelb < p.gelb && c.profile.schwarz < p.schwarz)
    }

    @Test
    fun calendarHasOneEventPerWindowAndCsvOneRowPerHour() = runBlocking {
        val fc = forecast()
        val o = core.day(fc)
        // The per-day windows and the top-level window are merged into sets of start times. A
        // window reported both per day and at the top therefore counts once.
        val hard = (o.days.map { it.hardWindow } + o.hardWindow).mapNotNull { it?.startIso }.toSet()
        val easy = (o.days.map { it.easyWindow } + o.easyWindow).mapNotNull { it?.startIso }.toSet()
        val ics = core.calendar(PLACE, "laufen", fc, null, DE, 60, null, true, nowIso, null, null)!!
        // The calendar must emit one VEVENT per distinct hard or easy start, no more and no fewer.
        assertEquals(hard.size + easy.size, Regex("BEGIN:VEVENT").findAll(ics).count())

        val csv = core.export(PLACE, "laufen", fc, null, DE, 60, null, nowIso, null, null, null, JSONArray())!!.csv
        // rows counts only hourly rows, and the content has exactly one line more once the
        // trailing newline is trimmed.
        assertEquals(o.hours.size, csv.rows)
        assertEquals(o.hours.size + 1, csv.content.trimEnd().lines().size)
    }
}
