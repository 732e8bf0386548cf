package eu.dorrolix.app.data

import eu.dorrolix.app.core.optStringOrNull
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

internal const val API_BASE_URL = "https://weather-service.example/api/v1"

/** Base URL of the backend; the system property "dorrolix.api" points the app at another server. */
internal fun apiBaseUrl(): String = System.getProperty("dorrolix.api") ?: API_BASE_URL
internal const val APP_VERSION = "android/0.7.1"

/** Client des Wetter-Backends; jede Anfrage läuft über [get] und wirft bei Fehlern [ApiException]. */
class HttpWeatherApi {

    /** Dezimalzahl für Abfrageparameter, unabhängig von der Gerätesprache. */
    fun number(value: Double): String = String.format(Locale.ROOT, "%.5f", value)

    /** Abfrage-Fragment "lat=…&lon=…" für einen Ort. */
    fun coords(place: Place): String = coords(Coordinates(place.lat, place.lon))

    private fun coords(c: Coordinates) = "lat=${number(c.lat)}&lon=${number(c.lon)}"

    suspend fun forecast(place: Place): JSONObject = get("/forecast?" + coords(place))

    suspend fun airQuality(place: Place): JSONObject? = optionalData("/air?" + coords(place))

    /** Optionale Daten: null, wenn der Server für diesen Ort keine hat (HTTP 404). */
    suspend fun optionalData(path: String): JSONObject? = try {
        get(path)
    } catch (e: ApiException) {
        if (e.code == 404) null else throw e
    }

    /** Aktuelle Warnungen; gleiche Warnungen (Art, Stufe, Schlagzeile, Zeitraum) werden zusammengefasst. */
    suspend fun warnings(place: Place, lang: String): Warnings? {
        val json = get("/warnings?" + coords(place) + "&lang=" + lang)
        val list = json.getJSONArray("warnings")
        val all = List(list.length()) { i -> list.getJSONObject(i) }
        val merged = all.groupBy { warning -> listOf("kind", "level", "headline", "onset", "expires").map { warning.getString(it) } }.values.map { group ->
            val w = group.first()
            WeatherWarning(
                w.getString("id"), w.getString("kind"),
                WarningLevel.entries.firstOrNull { it.name.equals(w.getString("level"), ignoreCase = true) } ?: WarningLevel.MINOR,
                group.joinToString(", ") { it.getString("areaDesc") }, w.getString("onset"), w.getString("expires"),
                w.getString("headline"), w.getString("description"), w.optStringOrNull("instruction"), group.size,
            )
        }
        return Warnings(ArrayList(merged), json.optStringOrNull("region"), json.getString("sourceUrl"))
    }

    suspend fun searchPlaces(query: String): List<Place> {
        val results = get("/search?q=" + URLEncoder.encode(query, "UTF-8")).getJSONArray("results")
        return List(results.length()) { i -> Place.fromJson(results.getJSONObject(i)) }
    }

    /** Name des nächstgelegenen bekannten Orts, oder null. */
    suspend fun placeName(coordinates: Coordinates, lang: String): String? =
        get("/place?" + coords(coordinates) + "&lang=" + lang).optStringOrNull("name")

    /** Ortsnamen der Abschnitte, in derselben Reihenfolge. */
    suspend fun legPlaces(coordinates: List<Coordinates>, lang: String): List<String?> =
        coordinates.map { placeName(it, lang) }

    /** Wetter eines vergangenen Tages (yyyy-MM-dd); null, wenn es keines gibt. */
    suspend fun archive(coordinates: Coordinates, date: String): JSONObject? =
        optionalData("/archive?" + coords(coordinates) + "&date=" + date)

    /** Strecke entlang der Wege zwischen den Punkten. */
    suspend fun route(points: List<Coordinates>, sport: String): JSONObject =
        get("/route?points=" + points.joinToString(";") { coordinateParam(it) } + "&sport=" + sport)

    suspend fun tileInfo(): TileInfo? = get("/tiles").let {
        TileInfo(it.getString("path"), it.getString("attribution"), it.optStringOrNull("copyrightUrl"))
    }
}

/** Koordinaten als "lat,lon" für Abfrageparameter. */
internal fun HttpWeatherApi.coordinateParam(coordinates: Coordinates): String =
    "${number(coordinates.lat)},${number(coordinates.lon)}"

/** GET auf die API; liefert das JSON-Objekt oder wirft [ApiException]. */
internal suspend fun HttpWeatherApi.get(path: String): JSONObject = withContext(Dispatchers.IO) {
    val connection = try {
        URL(apiBaseUrl() + path).openConnection() as HttpURLConnection
    } catch (e: IOException) {
        throw ApiException("Verbindung nicht möglich", e)
    }
    try {
        // Timeouts are in milliseconds: 10 s to connect and 25 s for each read.
        connection.connectTimeout = 10_000
        connection.readTimeout = 25_000
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("App-Version", APP_VERSION)
        val code = connection.responseCode
        // Non-2xx bodies come from errorStream, which may be null. A missing body then becomes an
        // empty string, which JSONObject rejects as an unreadable answer.
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
        val json = try {
            JSONObject(body ?: "")
        } catch (e: JSONException) {
            throw ApiException("Unlesbare Antwort (HTTP $code)", e)
        }
        // A 2xx answer still fails unless the JSON has "ok" set to true. The server's "error" text
        // is preferred, with the status code as the fallback.
        if (code !in 200..299 || !json.optBoolean("ok")) {
            throw ApiException("Server meldet " + json.optString("error", "HTTP $code"), code)
        }
        json
    } catch (e: IOException) {
        // Stops the messages thrown above from being rewrapped as a connection failure.
        if (e is ApiException) throw e
        throw ApiException("Keine Verbindung zum Server", e)
    } finally {
        // Runs on success and on every failure path, so each opened connection is released.
        connection.disconnect()
    }
}
