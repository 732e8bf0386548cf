package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.Assessor
import eu.dorrolix.app.core.CoroutineBodies
import eu.dorrolix.app.core.CoreLocale
import eu.dorrolix.app.core.RouteFetch
import eu.dorrolix.app.core.RouteInput
import eu.dorrolix.app.core.RouteMapModel
import eu.dorrolix.app.data.HttpWeatherApi
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.data.TileInfo
import eu.dorrolix.app.ui.UnitFormat
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.asImageBitmap
import eu.dorrolix.app.data.tile
import java.util.Locale
import org.json.JSONObject
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Route planning state: waypoints and the distance, ascent and speed inputs in,
 * the snapped road, outline, map and assessment out. Each of these runs in its own
 * job, and starting one again cancels the previous run.
 */
class RoutePlanning(
    internal val scope: CoroutineScope,
    internal val api: HttpWeatherApi,
    internal val assessor: Assessor,
    private val currentLocale: () -> CoreLocale,
    private val context: () -> RouteContext?,
) {
    internal val _state = MutableStateFlow(
        RouteUiState(
            emptyList(), null, false, "", "0", "", null, false, null, null,
            false, null, null, false, null, emptyMap(), null,
        )
    )
    val state: StateFlow<RouteUiState> = _state.asStateFlow()

    internal var searchJob: Job? = null
    private var roadJob: Job? = null
    private var mapJob: Job? = null
    private var outlineJob: Job? = null
    private var evaluateJob: Job? = null
    var file: String? = null
    var road: String? = null
    /** Set when a point was added to an assessed route, so the new road is assessed again. */
    var reassess = false
    var tileInfoAsked = false

    val locale: CoreLocale get() = currentLocale()
    val units: UnitFormat get() = UnitFormat(locale.metric)

    /** Takes a typed distance, keeping only digits and the decimal point. */
    fun resize(newSize: String) =
        edit { it.copy(distanceText = number(newSize)) }

    /** Takes a typed speed, keeping only digits and the decimal point. */
    fun respeed(newSpeed: String) =
        edit { it.copy(speedText = number(newSpeed)) }

    /** [resize] and [respeed] under the names the route card calls. */
    fun setDistance(newSize: String) = resize(newSize)

    fun setSpeed(newSpeed: String) = respeed(newSpeed)

    fun edit(change: (RouteUiState) -> RouteUiState) {
        // Any edit stops a running assessment and clears the result, error and map validity so
        // nothing from older inputs stays shown.
        evaluateJob?.cancel()
        _state.update { change(it).copy(evaluating = false, result = null, problem = null, mapValid = false) }
        refreshOutline()
    }

    /** Keeps digits and the decimal point (a comma counts as one), at most six characters. */
    fun number(text: String): String =
        text.replace(',', '.').filter { it.isDigit() || it == '.' }.take(6)

    /** A new sport or unit system: default distances follow it, the speed is reset. */
    fun contextChanged() {
        evaluateJob?.cancel()
        _state.update { state ->
            var distanceText = state.distanceText
            // Only blank or default distances are replaced, so a typed "12" survives a switch; a
            // typed "10" counts as a default.
            if (distanceText.isBlank() || distanceText in DEFAULT_DISTANCES) {
                val sport = this.context()?.sport
                distanceText = if (units.metric) {
                    if (sport == "rennrad") "40" else "10"
                } else {
                    if (sport == "rennrad") "25" else "6"
                }
            }
            state.copy(distanceText = distanceText, speedText = "", evaluating = false, result = null, problem = null, mapValid = false)
        }
        // A loaded file takes precedence over snapping; a road needs at least two waypoints.
        if (file == null && _state.value.waypoints.size >= 2) {
            fetchRoad()
            return
        }
        refreshOutline()
    }

    fun waypointsChanged() {
        road = null
        evaluateJob?.cancel()
        _state.update { it.copy(roadNotice = null, evaluating = false, result = null, problem = null, mapValid = false) }
        if (file == null && _state.value.waypoints.size >= 2) {
            fetchRoad()
            return
        }
        refreshOutline()
    }

    /**
     * Unlike waypointsChanged this keeps the result and snaps even without two points or with a
     * file; reassess decides what follows.
     */
    internal fun waypointsEdited() {
        road = null
        _state.update { it.copy(roadNotice = null, mapValid = false) }
        fetchRoad()
    }

    /** Inserts a point at the tapped map position into the nearest leg of the route. */
    fun addPointAt(map: RouteMapModel, x: Float, y: Float, name: (Int) -> String) {
        val waypoints = _state.value.waypoints
        scope.launch {
            try {
                val (lat, lon) = assessor.unprojectMapPoint(map, x, y)
                // With an empty list coerceIn(1, 0) throws, so the catch below drops the point.
                // Otherwise index 1..size never places it before the first waypoint.
                val index = assessor.waypointIndex(waypoints, lat, lon).coerceIn(1, waypoints.size)
                // Numbering counts earlier tapped points: with two present, the new one gets
                // name(3).
                // A moved point keeps its id, so it is counted once.
                val count = waypoints.count { it.id.startsWith("punkt:") }
                val place = Place(lat = lat, lon = lon, id = pointId(lat, lon), name = name(count + 1))
                // A result on screen means the snapped road that follows is assessed again, not
                // just outlined.
                reassess = _state.value.result != null
                _state.update { it.copy(waypoints = it.waypoints.take(index) + place + it.waypoints.drop(index)) }
                waypointsEdited()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // A point that can't be placed is dropped.
            }
        }
    }

    /** Snap the route onto the roads for the current waypoints. */
    fun fetchRoad() {
        val context = this.context() ?: return
        val sport = context.sport
        val waypoints = _state.value.waypoints
        // Cancelling first keeps a slower earlier answer from overwriting road.
        roadJob?.cancel()
        road = null
        _state.update { it.copy(roadLoading = true, roadNotice = null) }
        roadJob = scope.launch { CoroutineBodies(this@RoutePlanning, sport, waypoints).fetchRoad() }
    }

    fun refreshOutline() {
        val context = this.context() ?: return
        outlineJob?.cancel()
        outlineJob = scope.launch {
            refreshOutline(context)
        }
    }

    fun refreshMap() {
        val context = this.context() ?: return
        mapJob?.cancel()
        mapJob = scope.launch {
            CoroutineBodies(null, this@RoutePlanning, context).refreshMap()
            _state.update { it.copy(mapValid = true) }
        }
    }

    fun evaluate() {
        val context = this.context() ?: return
        evaluateJob?.cancel()
        _state.update { it.copy(evaluating = true, problem = null, mapValid = false) }
        evaluateJob = scope.launch { assessPlannedRoute(this@RoutePlanning, context) }
    }

    /**
     * Cancelling stops an older evaluation from setting a result after the clear.
     */
    fun invalidate() {
        evaluateJob?.cancel()
        _state.update { it.copy(evaluating = false, result = null, problem = null, mapValid = false) }
        refreshMap()
    }

    /** The inputs in metric units: distance in km, ascent in m. */
    internal fun input(state: RouteUiState): RouteInput {
        val distance = state.distanceText.toDoubleOrNull()?.let {
            // Miles to km: 25 becomes 40.23.
            if (!units.metric) it * 1.609344 else it
        }
        val ascent = state.ascentText.toIntOrNull()?.let {
            // Feet to metres, rounded: 1000 becomes 305.
            val metres = it.toDouble()
            (if (!units.metric) metres * 0.3048 else metres).roundToInt()
        }
        return RouteInput(file, road, state.waypoints, distance, ascent)
    }

    /** The typed speed in km/h, or null if none or not positive. */
    internal fun speed(state: RouteUiState): Double? =
        state.speedText.toDoubleOrNull()
            ?.takeIf { it > 0.0 }
            ?.let { if (!units.metric) it * 1.609344 else it }

    /** The forecast at a route point, keyed as the outline asks for it. */
    suspend fun fetchLeg(fetch: RouteFetch): Pair<String, JSONObject?> =
        fetch.key to api.forecast(Place(fetch.key, fetch.key, lat = fetch.lat, lon = fetch.lon))

    /** Loads each map tile not yet in the state, one coroutine per tile. */
    fun loadTiles(scope: CoroutineScope, map: RouteMapModel, info: TileInfo) {
        for (tile in map.tiles) {
            if (_state.value.tiles.containsKey(tile.key)) continue
            scope.launch {
                val bytes = api.tile(info, tile.z, tile.x, tile.y) ?: return@launch
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() ?: return@launch
                _state.update { it.copy(tiles = it.tiles + (tile.key to bitmap)) }
            }
        }
    }

    private fun pointId(lat: Double, lon: Double): String =
        "punkt:" + String.format(Locale.ROOT, "%.5f,%.5f", lat, lon)

    companion object {
        /** The distances contextChanged may replace, as they were only defaults. */
        val DEFAULT_DISTANCES: Set<String> = setOf("40", "10", "25", "6")

        fun oneDecimal(value: Double): String =
            String.format(Locale.ROOT, "%.1f", value)
    }
}
