package eu.dorrolix.app.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lädt eine Kartenkachel als PNG; null bei fehlendem Pfad, anderem Status als 200 oder Fehlern. */
internal suspend fun HttpWeatherApi.tile(info: TileInfo, z: Int, x: Int, y: Int): ByteArray? =
    withContext(Dispatchers.IO) {
        // A path without a leading slash would run straight into the host name, so it is rejected.
        if (!info.path.startsWith("/")) return@withContext null
        // Kachelpfade beziehen sich auf den Host, nicht auf den API-Pfad.
        val base = URL(apiBaseUrl()).let { URL(it.protocol, it.host, it.port, "").toString() }
        val connection = try {
            URL("$base${info.path}/$z/$x/$y.png").openConnection() as HttpURLConnection
        } catch (e: IOException) {
            return@withContext null
        }
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 25_000
            connection.setRequestProperty("App-Version", APP_VERSION)
            // Any status other than 200 gives null, and no error body is read.
            if (connection.responseCode != 200) return@withContext null
            connection.inputStream.use { it.readBytes() }
        } catch (e: IOException) {
            null
        } finally {
            connection.disconnect()
        }
    }
