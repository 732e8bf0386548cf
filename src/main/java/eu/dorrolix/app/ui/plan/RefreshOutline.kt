/*
 * Suspend helpers that fetch data and merge it into view-model state. One loads the route outline
 * and pre-fills a default speed. Two wait 350 ms and then search places. Each rethrows
 * cancellation and turns any other failure into a fallback value.
 */
package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.ui.overview.OverviewViewModel
import java.util.concurrent.CancellationException
import kotlin.math.floor
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Fetches the overall route shape and pre-fills the default speed from it. */
internal suspend fun RoutePlanning.refreshOutline(context: RouteContext) {
    val state = _state.value
    val outline = try {
        assessor.outlineRoute(context.place, context.sport, input(state), speed(state), locale)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        // A failed fetch writes null below, which clears any earlier outline.
        null
    }
    _state.update { current ->
        current.copy(
            outline = outline,
            speedText = if (current.speedText.isBlank() && outline != null) {
                // Rounded to one decimal; whole numbers are shown without a fraction.
                val rounded = Math.round(units.distanceShown(outline.speedKmh) * 10) / 10.0
                if (rounded == floor(rounded)) rounded.toInt().toString() else RoutePlanning.oneDecimal(rounded)
            } else {
                current.speedText
            },
        )
    }
    refreshMap()
}

/** Debounced place search backing the location picker. */
internal suspend fun OverviewViewModel.searchPlacesDelayed(query: String) {
    // Cancelling during the wait skips the request entirely.
    delay(350)
    _state.update { it.copy(search = it.search.copy(loading = true)) }
    val results = try {
        api.searchPlaces(query)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        null
    }
    if (results != null) {
        _state.update { it.copy(search = it.search.copy(loading = false, results = results)) }
    } else {
        // A failure sets showEmpty, while a success with no hits leaves that flag alone.
        _state.update {
            it.copy(
                search = it.search.copy(
                    loading = false,
                    results = emptyList(),
                    showEmpty = true,
                ),
            )
        }
    }
}

/** Debounced place search for a route waypoint. */
internal suspend fun RoutePlanning.searchWaypointPlaces(query: String) {
    delay(350)
    // When search is null, both updates leave it null and the results are discarded.
    _state.update { it.copy(search = it.search?.copy(loading = true)) }
    val results = try {
        api.searchPlaces(query)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        // A failure shows an empty list without any empty-state flag.
        emptyList()
    }
    _state.update { it.copy(search = it.search?.copy(loading = false, results = results)) }
}
