/*
 * Holds suspend bodies that callers launch, each reading its inputs from the three untyped
 * constructor fields and casting them to the types it needs, so each body has its own argument
 * layout. File reads run on Dispatchers.IO, and results go back into the owning model's state flow
 * through update. Failures other than cancellation become null, a flag or a problem value in
 * state. CancellationException is always rethrown so that cancelling the caller still stops the
 * body. openPicked chains into loadFile by launching a new instance with its arguments rearranged.
 */
package eu.dorrolix.app.core

import android.content.Context
import android.net.Uri
import com.dokar.quickjs.QuickJs
import eu.dorrolix.app.data.Coordinates
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.data.readImportFiles
import eu.dorrolix.app.data.readTextFile
import eu.dorrolix.app.ui.overview.LocationProblem
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.plan.RouteContext
import eu.dorrolix.app.ui.plan.RoutePlanning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt

/** Coroutine bodies of the core assessor, the route planning and the location lookup.
 *  The values each body works on are captured in the constructor fields. */

class CoroutineBodies(
    private val owner: Any?,
    private val firstArg: Any?,
    private val secondArg: Any?,
) {
    /**
     * Casts owner to Assessor and its core to QuickJSEngine, so any other types throw
     * ClassCastException. firstArg and secondArg are passed to the engine as two strings.
     */
    suspend fun invokeOnce(): Any? {
        val engine = ((owner as Assessor).core as QuickJSEngine).engine()
        return engine.invoke(firstArg as String, secondArg as String)
    }

    /**
     * Reads the bundled script from assets and evaluates it in a new QuickJs runtime on
     * CoreEngine.dispatcher. If evaluation throws, the runtime is closed before the error is
     * rethrown, so a failed load does not leave it open.
     */
    suspend fun loadEngine(): CoreEngine {
        val script = (secondArg as Context).applicationContext.assets
            .open("core/dorrolix-core.js")
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        val js = QuickJs.create(CoreEngine.dispatcher)
        try {
            // The appended expression gives the script a plain final value.
            js.evaluate<Any?>(script + "\n\"geladen\"", "main.js")
            return CoreEngine(js)
        } catch (e: Throwable) {
            js.close()
            throw e
        }
    }

    /**
     * Reads the import files off the main thread, then hands the list to the owner callback back
     * on the caller's dispatcher.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun deliverOnIo() {
        val list = withContext(Dispatchers.IO) { readImportFiles(firstArg as List<Uri>, secondArg as Context) }
        (owner as (List<*>) -> Unit).invoke(list)
    }

    suspend fun locate() {
        val model = secondArg as OverviewViewModel
        // Any failure from the location or the name lookup clears locating and records
        // UNAVAILABLE. On success the id is built from the coordinates, so lat 48.1 and lon 11.5
        // give "geo:48.1,11.5".
        try {
            val coordinates = model.location.current()
            // The name in firstArg is used when the lookup returns no place name.
            val name = model.api.placeName(coordinates, model.locale.lang) ?: firstArg as String
            model.selectPlace(
                Place(
                    lat = coordinates.lat,
                    lon = coordinates.lon,
                    id = "geo:${coordinates.lat},${coordinates.lon}",
                    name = name,
                )
            )
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not reported as a location problem.
            throw e
        } catch (e: Exception) {
            model._state.update {
                it.copy(search = it.search.copy(locating = false, locationProblem = LocationProblem.UNAVAILABLE))
            }
        }
    }

    suspend fun openPicked() {
        val planning = owner as RoutePlanning
        // The pair from readTextFile is read with the file name first and the content second.
        val picked = withContext(Dispatchers.IO) { readTextFile(firstArg as Context, secondArg as Uri) }
        val fileName = picked?.first
        val content = picked?.second ?: ""
        // Arguments are swapped to match loadFile: the content goes in firstArg and the file name in
        // secondArg. A missing pick still goes ahead, with empty content and no name.
        planning.scope.launch { CoroutineBodies(planning, content, fileName).loadFile() }
    }

    /**
     * Fetches every leg of the outline concurrently. awaitAll fails the whole scope if any leg
     * throws. The pairs then become a map in which a duplicate key keeps the last value.
     */
    suspend fun fetchOutline() = coroutineScope {
        val planning = secondArg as RoutePlanning
        (firstArg as RouteOutline).fetch
            .map { fetch -> async { planning.fetchLeg(fetch) } }
            .awaitAll()
            .toMap()
    }

    /**
     * Requests a route through the coordinates of the places, with firstArg as the second
     * argument. Any failure only clears roadLoading.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun fetchRoad() {
        val planning = owner as RoutePlanning
        val `object` = try {
            planning.api.route(
                (secondArg as List<Place>).map { Coordinates(it.lat, it.lon) },
                firstArg as String,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // Stored even when the request failed, so a failure also clears an earlier road.
        planning.road = `object`?.toString()
        planning._state.update {
            if (`object` == null) it.copy(roadLoading = false)
            else {
                val km = `object`.getDouble("distanceKm")
                // Outside metric units the ascent in metres is divided by 0.3048 to give feet, so
                // 100 m becomes 328.08 and is shown as 328.
                it.copy(
                    distanceText = RoutePlanning.oneDecimal(planning.units.distanceShown(km)),
                    ascentText = (`object`.optInt("ascentM").toDouble()
                        .let { m -> if (planning.units.metric) m else m / 0.3048 }).roundToInt().toString(),
                    roadLoading = false,
                    roadKm = km,
                )
            }
        }
        // A pending reassess flag is consumed once and triggers evaluate. Otherwise only the
        // outline is refreshed.
        if (planning.reassess) { planning.reassess = false; planning.evaluate() } else planning.refreshOutline()
    }

    /**
     * If parsing fails or returns null, only fileError is set and the earlier file data stays in
     * place.
     */
    suspend fun loadFile() {
        val fileName = secondArg as String?
        val planning = owner as RoutePlanning
        val name = try {
            planning.assessor.parseRoute(firstArg as String, fileName)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (name == null) {
            planning._state.update { it.copy(fileError = true) }
            return
        }
        planning.file = name
        // parseRoute returns JSON text. When its "name" field is blank, the shown name falls back
        // to the picked file name, then to "GPX". The update also clears any earlier result and
        // problem.
        val `object` = JSONObject(name)
        planning._state.update {
            it.copy(
                fileName = `object`.optString("name").ifBlank { fileName ?: "GPX" },
                fileError = false,
                distanceText = RoutePlanning.oneDecimal(planning.units.distanceShown(`object`.getDouble("distanceKm"))),
                ascentText = (`object`.optInt("ascentM").toDouble()
                    .let { m -> if (planning.units.metric) m else m / 0.3048 }).roundToInt().toString(),
                result = null,
                problem = null,
                evaluating = false,
            )
        }
        planning.refreshOutline()
    }

    suspend fun refreshMap() {
        val planning = firstArg as RoutePlanning
        val context = secondArg as RouteContext
        val state = planning._state.value
        // If building the map fails, null is stored, which also ends the body at the next check.
        val map = try {
            planning.assessor.routeMap(
                place = context.place,
                sport = context.sport,
                input = planning.input(state),
                speedKmh = planning.speed(state),
                marks = state.result?.legs,
                locale = planning.locale,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        planning._state.update { it.copy(map = map) }
        if (map == null || map.tiles.isEmpty()) return
        // The flag is set before the request, so tile info is asked for at most once per planning
        // instance. If that request gives null, this and every later call return at the next
        // check.
        if (!planning.tileInfoAsked) {
            planning.tileInfoAsked = true
            val info = planning.api.tileInfo()
            planning._state.update { it.copy(tileInfo = info) }
        }
        val tiles = planning._state.value.tileInfo ?: return

        // Because loadTiles gets this scope, refreshMap returns only after any coroutines started
        // in it finish.
        coroutineScope {
            planning.loadTiles(this, map, tiles)
        }
    }
}
