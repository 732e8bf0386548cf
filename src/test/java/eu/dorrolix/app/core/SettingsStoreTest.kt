/*
 * Uses Assessor built over SharedPreferences as a typed settings store and checks what its
 * properties read back. Place, session and nutrition are written raw as JSON strings, while heat
 * profiles and baseMinutes go through the store's setters. All of them are then read back through
 * its properties. The second test plants malformed or out-of-range values under the same keys. It
 * pins how each property degrades: to null, to empty, to a default object, to a map without the
 * bad entry, or to a clamped number.
 */
package eu.dorrolix.app.core

import android.content.Context
import org.robolectric.RuntimeEnvironment
import eu.dorrolix.app.data.Place
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings store over SharedPreferences, written as the view model writes it. */
@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val settings = Assessor(prefs)

    @Test
    fun roundTripsWhatTheAppSaves() {
        val place = Place("p1", "Freiburg", "Baden-Württemberg", "Deutschland", "DE", lat = 47.99, lon = 7.85, elevation = 278.0)
        val session = PlannedSession("2026-07-01T07:00", "Intervalle", """{"name":"Runde","distanceKm":12.5}""")
        val nutrition = NutritionSettings(bodyMassKg = 64, allergies = setOf("nuss"), sodiumMgPerHour = 600)
        val heat = HeatProfile("custom", 18.0, 23.0, 28.0, 32.0, 15.0, 1.2)
        // Raw strings here mean the read side is tested against the stored format, not only
        // against the store's own writer.
        prefs.edit()
            .putString("place", place.toJson().toString())
            .putString("plannedSession", session.toJson().toString())
            .putString("nutrition", nutrition.toJson().toString())
            .apply()
        settings.heatProfiles = mapOf("laufen" to heat, "rennrad" to heat.copy(gelb = 20.0))
        settings.baseMinutes = 90

        assertEquals(place, settings.place)
        // The expected route is re-serialised through JSONObject, so the store may normalise the
        // route's JSON text rather than keep it verbatim.
        assertEquals(session.copy(route = JSONObject(session.route!!).toString()), settings.plannedSession)
        assertEquals(nutrition, settings.nutrition)
        assertEquals(mapOf("laufen" to heat, "rennrad" to heat.copy(gelb = 20.0)), settings.heatProfiles)
        assertEquals(90, settings.baseMinutes)
        // Assigning null must clear the value, so the property reads back as null rather than as a
        // number.
        settings.baseMinutes = null
        assertNull(settings.baseMinutes)
    }

    @Test
    fun corruptValuesReadAsTheCodeSays() {
        prefs.edit()
            .putString("place", "{kaputt")
            .putString("diary", "[{")
            .putString("nutrition", "nicht json")
            .putString("heatProfiles", """{"laufen":{"preset":"x"},"rennrad":${HeatProfile("p", 1.0, 2.0, 3.0, 4.0, 5.0, 1.0).toJson()}}""")
            .putString("plannedSession", """{"note":"ohne Start"}""")
            .putInt("sessionMinutes", 900)
            .apply()
        assertNull(settings.place)
        assertTrue(settings.diary.isEmpty())
        assertEquals(NutritionSettings(), settings.nutrition)
        assertEquals(setOf("rennrad"), settings.heatProfiles.keys)
        assertNull(settings.plannedSession)
        assertEquals(480, settings.sessionMinutes)
        // sport is never written, so the read falls back to laufen.
        assertEquals("laufen", settings.sport)
    }
}
