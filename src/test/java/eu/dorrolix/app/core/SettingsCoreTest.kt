/*
 * Reads the core's label tables in two languages and the settings and conditions it derives from
 * partial input. The label checks compare structure across languages: sport ids, verdict ids,
 * weekday count and heat order must match, while the rating text differs. The settings checks
 * cover the filled-in defaults and how an extreme heat profile is clamped to the limits the labels
 * publish. The conditions check feeds a seven-day weather history into the rock assessment for two
 * rock settings.
 */
package eu.dorrolix.app.core

import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** labels, describeSettings and describeConditions through the real core. */
@RunWith(RobolectricTestRunner::class)
class SettingsCoreTest {
    private val core = assessor()

    @Test
    fun labelsReadWholeInBothLanguages() = runBlocking {
        val de = core.labels(DE)
        val en = core.labels(CoreLocale("en", false))
        // The same rating must read differently, which shows the two label sets really differ by
        // language.
        assertNotEquals(de.rating[Rating.GUT], en.rating[Rating.GUT])
        assertEquals(de.sports.map { it.id }, en.sports.map { it.id })
        assertEquals(listOf("zu_heiss", "passend", "kuehler"), de.diary.verdicts.map { it.id })
        assertEquals(7, en.settings.weekdays.size)
        assertEquals(listOf("gruen", "gelb", "orange", "rot", "schwarz"), de.settings.heatOrder)
    }

    @Test
    fun settingsFillDefaultsAndClampProfile() = runBlocking {
        val limits = core.labels(DE).settings
        val d = core.describeSettings("laufen", null, null, null, null, DE, null)
        assertEquals(AlertSettings(true, "orange", 50, true, 6), d.alerts)
        assertFalse(d.athlete.enabled)
        assertTrue(d.timeProfiles.profiles.isNotEmpty())
        // The default profile must equal the preset with id standard, which is looked up from the
        // labels rather than written out here.
        assertEquals(limits.heatPresets.first { it.id == "standard" }.profile, d.heatProfile)

        // The values are deliberately unordered and extreme. The result must come back with sorted
        // thresholds inside thresholdMin..thresholdMax, a sensitivity capped at sensitivityMax and
        // comfortWbgt at or below gelb.
        val wild = HeatProfile("custom", 2.0, 55.0, 45.0, 60.0, 40.0, 9.0)
        val p = core.describeSettings("laufen", wild, null, null, null, DE, null).heatProfile
        val t = listOf(p.gelb, p.orange, p.rot, p.schwarz)
        assertEquals(t.sorted(), t)
        assertTrue(t.all { it in limits.thresholdMin..limits.thresholdMax })
        assertEquals(limits.sensitivityMax, p.heatSensitivity, 0.0)
        assertTrue(p.comfortWbgt <= p.gelb)
    }

    @Test
    fun wetSandstoneLockedDryLimestoneOpen() = runBlocking {
        // The seven daily records are identical except for the rain of the last day, which is the
        // only thing that varies between the two cases.
        fun history(rainLast: Double) = JSONObject().put("days", JSONArray((0..6).map { i ->
            JSONObject().put("date", "2026-06-2${i + 3}").put("precipMm", if (i == 6) rainLast else 0.0)
                .put("sunHours", 8.0).put("tempMaxC", 22.0)
        }))
        // 12 mm on the last day at a shaded sandstone spot must set sandstoneBan and leave the
        // state other than trocken.
        val wet = core.describeConditions("klettern", null, history(12.0), RockSettings("sandstein", "schattig"), null, DE)
        assertTrue(wet.rock.sandstoneBan)
        assertNotEquals("trocken", wet.rock.state)
        // The same dry, sunny week on kalk in sun must read as trocken with no ban.
        val dry = core.describeConditions("klettern", null, history(0.0), RockSettings("kalk", "sonnig"), null, DE)
        assertFalse(dry.rock.sandstoneBan)
        assertEquals("trocken", dry.rock.state)
    }
}
