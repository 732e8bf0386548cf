package eu.dorrolix.app.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.State
import eu.dorrolix.app.MainActivity
import eu.dorrolix.app.ui.overview.OverviewUiState
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

internal const val API_BASE_URL = "https://weather-service.example/api/v1"

/** Base URL of the backend; the system property "dorrolix.api" points the app at another server. */
internal fun apiBaseUrl(): String = System.getProperty("dorrolix.api") ?: API_BASE_URL
internal const val APP_VERSION = "android/0.7.1"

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

/** Startet die Activity neu, sobald die gewählte Sprache von der angewendeten abweicht. */
internal fun MainActivity.recreateOnLanguageChange(state: State<OverviewUiState>) {
    if (state.value.languageMode != appliedLanguage) {
        recreate()
    }
}

/** Liest die gewählten Dateien als (Name, Inhalt); unlesbare werden übersprungen. */
internal suspend fun readImportFiles(uris: List<Uri>, context: Context) = withContext(Dispatchers.IO) {
    uris.mapNotNull { uri ->
        readTextFile(context, uri)?.let { (it.first ?: "datei") to it.second }
    }
}

/** Liest eine Datei als (Anzeigename, Text); null, wenn sie sich nicht lesen lässt. */
internal fun readTextFile(context: Context, uri: Uri): Pair<String?, String>? = try {
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment
    context.contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { name to it.readText() }
} catch (e: Exception) {
    null
}
