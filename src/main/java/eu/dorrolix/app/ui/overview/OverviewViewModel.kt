package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.data.Place
import eu.dorrolix.app.data.Warnings
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

class OverviewViewModel(
    val api: ApiClient,
    val locale: AppLocale,
    private val clock: () -> Long = System::currentTimeMillis,
) {

    /** Data loaded for one place; the optional extras are filled in later on demand. */
    class Fetched(
        val place: Place,
        val forecast: JSONObject,
        val air: JSONObject?,
        val warnings: Warnings?,
    ) {
        var avalanche: JSONObject? = null
        var avalancheAsked: Boolean = false
        var rockAsked: Boolean = false
        var rockHistory: JSONObject? = null
        var water: JSONObject? = null
        var waterAsked: Boolean = false
    }

    /** Loads forecast, air quality and warnings for [place] in parallel. */
    suspend fun fetch(place: Place): Fetched = coroutineScope {
        // All three requests start before any is awaited, so loading takes about as long as the
        // slowest one.
        val forecast = async { api.forecast(place) }
        val air = async { api.airQuality(place) }
        val warnings = async { api.warnings(place, locale.lang) }
        // If any request throws, coroutineScope cancels the other two and fetch rethrows, so no
        // partial Fetched is built.
        Fetched(place, forecast.await(), air.await(), warnings.await())
    }
}
