package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.core.EngineCrashedException
import eu.dorrolix.app.data.ApiException
import eu.dorrolix.app.data.Place
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

/**
 * Builds the forecast. It fetches the feeds when needed, drops an expired session,
 * scores the day, asks the diary, and turns all of that into conditions and an
 * assessment.
 */
@Suppress("LongMethod", "TooGenericExceptionCaught")
internal suspend fun OverviewViewModel.loadPlace(place: Place) {
    // Without data already fetched for this place, or before anything is ready, show the
    // loading indicator; a re-assessment of the same place keeps the current screen.
    val reuse = fetched?.place == place && _state.value.content is OverviewContent.Ready
    if (!reuse) _state.update { it.copy(content = OverviewContent.Loading) }

    // java.util.concurrent.CancellationException is the type coroutine cancellation uses
    // on the JVM, so it is rethrown first; otherwise the catch-all below would turn a
    // cancelled load into a Failed screen.
    val content =
        try {
            // Fetch the labels on the first run or when they are stale.
            if (_state.value.labels == null || labelsStale) {
                val wording = assessor.labels(locale)
                // Cleared only after the labels call returns, so a throwing call leaves the flag
                // set and the next load retries.
                labelsStale = false
                _state.update { it.copy(labels = wording) }
            }

            // Reuse the data already fetched for this place instead of calling the network again.
            val f = fetched?.takeIf { it.place == place } ?: coroutineScope { fetch(place) }.also { fetched = it }
            // Show the warnings of the fetched data.
            _state.update { it.copy(warnings = f.warnings) }
            // Drop a session in progress that has expired.
            // Runs on every successful load, so a session that has ended is cleared even if the
            // screen just stays open.
            dropExpiredSession(f.forecast)
            // fetched is assigned above first; describeScore asks todayIso, which reads
            // routeContext, and that returns null until fetched matches the current place.
            val fluidCount = describeScore()
            describeDiary()
            // This must run after labels are in the state, because describeConditions returns null
            // when no labels are loaded.
            val situation = describeConditions(f)
            // Labels, warnings and conditions set before a later failure stay in state alongside
            // the Failed content.
            _state.update { it.copy(conditions = situation) }
            // Tell the route when the place or the sport changed.
            val currentBasis = place.id to _state.value.sport
            // The route is told only when the place id or sport differs from the last pair, not on
            // every re-assessment.
            if (currentBasis != routeBasis) {
                routeBasis = currentBasis
                route.contextChanged()
            }
            val overview =
                assessor.assess(
                    place,
                    _state.value.sport,
                    f.forecast,
                    f.air,
                    locale,
                    _state.value.sessionMinutes,
                    _state.value.planned,
                    now(),
                    _state.value.nutrition,
                    fluidCount,
                    settings.baseMinutes,
                    situation,
                )
            OverviewContent.Ready(overview)
        } catch (e: CancellationException) {
            throw e
        } catch (e: EngineCrashedException) {
            OverviewContent.Failed(Failure.ENGINE_CRASHED)
        } catch (e: ApiException) {
            OverviewContent.Failed(Failure.NETWORK)
        } catch (e: Exception) {
            OverviewContent.Failed(Failure.OTHER)
        }
    // Content is written in this one place, so any failure replaces the loading indicator.
    _state.update { it.copy(content = content) }
}
