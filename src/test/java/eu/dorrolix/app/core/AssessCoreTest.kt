/*
 * Checks Assessor.assess on synthetic forecasts from CoreTestData. A hot noon must score below a
 * cool morning and get its heat level. A thunderstorm hour must become a hard stop outside the
 * hard window. A planned session must report its worst hour. Nutrition must appear only when
 * enabled and use imperial units in English. Every shipped reference case must match.
 */
package eu.dorrolix.app.core

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Day assessment through Assessor.assess and the shipped reference cases. */
@RunWith(RobolectricTestRunner::class)
class AssessCoreTest {
    private val engine = coreEngine()
    /**
     * One engine serves both the Assessor and the reference check.
     */
    private val core = assessor(engine)

    // 12:00 hot and humid in full sun, 07:00 cool
    private val hot = forecast { i, h ->
        if (i == 12) h.put("tempC", 30.0).put("humidityPct", 60).put("radiationWm2", 800).put("windKmh", 5.0)
        if (i == 7) h.put("tempC", 12.0).put("radiationWm2", 150).put("windKmh", 5.0)
    }

    @Test
    fun hotNoonScoresBelowCoolMorningAtItsHeatLevel() = runBlocking {
        val settings = core.describeSettings("laufen", null, null, null, null, DE, null)
        val o = core.day(hot, settings = settings)
        val noon = o.hours[12]
        assertTrue(noon.score < o.hours[7].score)
        val p = settings.heatProfile
        // lastOrNull takes the highest level whose threshold noon.wbgt reaches, as long as the
        // thresholds rise from gelb to schwarz. With gelb 25 and orange 28, a wbgt of 29 gives
        // "orange"; a wbgt below gelb gives "gruen".
        val level = listOf("gelb" to p.gelb, "orange" to p.orange, "rot" to p.rot, "schwarz" to p.schwarz)
            .lastOrNull { noon.wbgt >= it.second }?.first ?: "gruen"
        assertEquals(level, noon.heat)
        assertTrue(level != "gruen")
    }

    @Test
    fun thunderstormIsHardStopAndHardWindowIsEligible() = runBlocking {
        val o = core.day(forecast { i, h -> if (i == 15) h.put("weatherCode", 95).put("capeJkg", 2400).put("precipMm", 8.0) })
        assertTrue("gewitter" in o.hours[15].hardStops)
        assertFalse(o.eligibility[15].eligible)
        // Every hour in the hard window must be one that is marked eligible.
        val open = o.eligibility.filter { it.eligible }.map { it.time }.toSet()
        val hard = o.hardWindow!!
        assertTrue(hard.times.isNotEmpty() && open.containsAll(hard.times))
    }

    @Test
    fun sessionReportsWorstHourAndNutritionOnlyWhenEnabled() = runBlocking {
        val o = core.day(hot, 180, PlannedSession("2026-07-01T10:00", null, null), NutritionSettings(enabled = false))
        // A 180-minute session from 10:00 covers hours 10, 11 and 12, which is subList(10, 13).
        assertEquals(o.hours.subList(10, 13).minBy { it.score }, o.session!!.worst)
        assertTrue(o.session!!.covered)
        assertNull(o.nutrition)
        assertNotNull(core.day(hot, nutrition = NutritionSettings()).nutrition)
        // Imperial texts speak of lb and fl oz throughout.
        val imperial = core.assess(PLACE, "laufen", hot, null, CoreLocale("en", false), 60, null, null, NutritionSettings(), null, null, null)
        val lines = imperial.nutrition!!.lines
        assertTrue(lines.toString(), lines.contains("Weigh before and after: per lb lost drink 23 fl oz."))
        assertTrue(lines.toString(), lines.none { "ml/kg" in it })
    }

    @Test
    fun referenceCasesMatch() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val ids = context.assets.list("core/reference/forecast")!!.map { it.removeSuffix(".json") }
        // Without this check, an empty asset folder would let the loop pass without checking
        // anything.
        assertTrue(ids.isNotEmpty())
        for (id in ids) {
            val r = ReferenceCheck.run(context, engine.engine(), id)
            // The failure message carries the failing id and the check's error.
            assertTrue("$id: ${r.error}", r.matches)
        }
    }
}
