package eu.dorrolix.app.core

import eu.dorrolix.app.data.Place
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.sin

val DE = CoreLocale("de", true)
val PLACE = Place("geo:47.0,8.0", "Testort", lat = 47.0, lon = 8.0)

/** A fresh engine holder on the real asset, with its Assessor. */
fun coreEngine() = QuickJSEngine(RuntimeEnvironment.getApplication())

fun assessor(engine: QuickJSEngine = coreEngine()) = Assessor(engine)

/**
 * A /forecast reply (GUIDE.md): hours from local midnight of [date], mild summer weather with
 * daylight 6–20 h; [edit] changes single hours by index.
 */
fun forecast(
    date: String = "2026-07-01",
    days: Int = 3,
    current: Int = 0,
    edit: (Int, JSONObject) -> Unit = { _, _ -> },
): JSONObject {
    val start = LocalDate.parse(date).atStartOfDay()
    val hours = JSONArray()
    for (i in 0 until days * 24) {
        val hr = i % 24
        val sun = max(0.0, sin(PI * (hr - 6) / 14))
        val h = JSONObject()
            .put("time", start.plusHours(i.toLong()).toString())
            .put("tempC", 14.0 + 6 * sun).put("humidityPct", 60).put("windKmh", 8.0).put("gustKmh", 14.0)
            .put("windDirDeg", 240).put("precipMm", 0.0).put("cloudPct", 30).put("radiationWm2", (500 * sun).toInt())
            .put("isDay", hr in 6..20).put("capeJkg", 50).put("weatherCode", 1).put("snowfallCm", 0.0)
        edit(i, h)
        hours.put(h)
    }
    return JSONObject().put("utcOffsetSeconds", 7200).put("currentIndex", current).put("elevationM", 300).put("hours", hours)
}

/** Assessment of [fc] for running with default settings. */
suspend fun Assessor.day(
    fc: JSONObject,
    minutes: Int = 60,
    session: PlannedSession? = null,
    nutrition: NutritionSettings? = null,
    settings: ScoreSettings? = null,
) = assess(PLACE, "laufen", fc, null, DE, minutes, session, null, nutrition, settings, null, null)
