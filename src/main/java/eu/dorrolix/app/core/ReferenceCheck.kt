/*
 * Runs reference cases: run reads a forecast and an expected output from the app assets, passes
 * the forecast with the number 75 to the engine's referenceSummary call, and reports whether the
 * returned value text equals the expected file exactly, along with the elapsed time. The other
 * helpers read a calibration and nullable fields from JSON objects and map rating names.
 */
package eu.dorrolix.app.core

import android.content.Context
import android.os.SystemClock
import org.json.JSONObject

/**
 * Referenz-Abgleich: rechnet [referenceSummary](forecast, 75) über die Engine
 * und vergleicht das Ergebnis exakt mit `expected/<id>.json`.
 */
object ReferenceCheck {

    /**
     * millis holds fractional milliseconds for the engine call alone; error stays null whenever
     * the engine answered ok, even when the text does not match.
     */
    data class Result(
        val id: String,
        val matches: Boolean,
        val millis: Double,
        val error: String?,
    )

    /** Liest eine Kalibrierung samt Profil und Änderungsliste. */
    @JvmStatic
    fun calibrationFromJson(obj: JSONObject): Calibration {
        val changes = obj.getJSONArray("changes")
        val p = obj.getJSONObject("profile")
        val thresholds = p.getJSONObject("thresholds")
        val profile = HeatProfile(
            p.optString("preset", "custom"),
            thresholds.getDouble("gelb"),
            thresholds.getDouble("orange"),
            thresholds.getDouble("rot"),
            thresholds.getDouble("schwarz"),
            p.getDouble("comfortWbgt"),
            p.getDouble("heatSensitivity"),
        )
        val changed = obj.getBoolean("changed")
        val summary = obj.getString("summary")
        /**
         * A missing "used" key gives null, but a key that is present and holds JSON null reaches
         * getInt and throws.
         */
        val used = if (obj.has("used")) obj.getInt("used") else null
        val list = ArrayList<CalibrationChange>(changes.length())
        for (i in 0 until changes.length()) {
            val c = changes.getJSONObject(i)
            val label = c.getString("label")
            val before = c.getDouble("before")
            val after = c.getDouble("after")
            val unit = c.getString("unit")
            val digits = c.getInt("digits")
            // The constructor order differs from the reading order: before, after, digits, label,
            // unit.
            list.add(CalibrationChange(before, after, digits, label, unit))
        }
        return Calibration(profile, changed, summary, used, list)
    }

    /**
     * isNull covers both a missing key and JSON null.
     */
    @JvmStatic
    fun doubleOrNull(obj: JSONObject, key: String): Double? =
        if (obj.isNull(key)) null else obj.getDouble(key)

    @JvmStatic
    fun intOrNull(obj: JSONObject, key: String): Int? =
        if (obj.isNull(key)) null else obj.getInt(key)

    /** Bewertung nach Namen (ohne Groß-/Kleinschreibung); unbekannt → VORSICHT. */
    @JvmStatic
    fun ratingOf(s: String?): Rating =
        Rating.entries.firstOrNull { it.name.equals(s, ignoreCase = true) } ?: Rating.VORSICHT

    @JvmStatic
    fun read(context: Context, r: String): String =
        context.assets.open(r).bufferedReader().use { it.readText() }

    /** Führt einen Referenzfall aus und misst die Laufzeit in Millisekunden. */
    suspend fun run(context: Context, engine: CoreEngine, id: String): Result {
        val forecast = read(context, "core/reference/forecast/$id.json")
        val expected = read(context, "core/reference/expected/$id.json")
        // The clock starts only after both assets are read, so file reading is not counted in the
        // time.
        val t0 = SystemClock.elapsedRealtimeNanos()
        val got = try {
            engine.invoke("referenceSummary", "[$forecast,75]")
        } catch (e: Exception) {
            // Returns at once with the time up to the failure and the exception text as the error.
            return Result(id, false, (SystemClock.elapsedRealtimeNanos() - t0) / 1e6, e.toString())
        }
        val ms = (SystemClock.elapsedRealtimeNanos() - t0) / 1e6
        val obj = JSONObject(got)
        if (!obj.optBoolean("ok"))
            return Result(id, false, ms, obj.optString("error"))
        val value = obj.getString("value")
        // This is plain string equality, so an expected file that ends in a newline never matches
        // a value without one.
        return Result(id, value == expected, ms, null)
    }
}

/** The text under [key], or null where it is missing or JSON null. */
fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else getString(key)
