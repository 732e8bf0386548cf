package eu.dorrolix.app.ui.plan

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import eu.dorrolix.app.R
import eu.dorrolix.app.core.CoroutineBodies
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.FeedbackEntry
import eu.dorrolix.app.core.HeatProfile
import eu.dorrolix.app.data.Coordinates
import eu.dorrolix.app.ui.overview.OverviewViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import java.time.Instant
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToLong

/**
 * Outlines and assesses the planned route, publishes the result and then fills in
 * the per-leg location names. Any failure other than cancellation marks the
 * result as failed.
 */
internal suspend fun assessPlannedRoute(planning: RoutePlanning, ctx: RouteContext) {
    val sport = ctx.sport
    try {
        val startState = planning._state.value
        val input = planning.input(startState)
        val speed = planning.speed(startState)
        val outline = planning.assessor.outlineRoute(ctx.place, sport, input, speed, planning.locale)
        // coroutineScope returns only after every child started inside it has finished, and a
        // child's failure reaches the catch below.
        val wx = coroutineScope { CoroutineBodies(null, outline, planning).fetchOutline() }
        val result =
            planning.assessor.assessRoute(
                ctx.place, sport, input, speed, ctx.startIso, ctx.forecast, wx, planning.locale, ctx.score,
            )
        planning._state.update {
            it.copy(
                outline = result.outline, evaluating = false, result = result,
                problem = if (result.legs.none { leg -> leg.score != null }) RouteProblem.NO_FORECAST else null,
            )
        }
        planning.refreshMap()
        val places = planning.api.legPlaces(result.legs.map { Coordinates(it.lat, it.lon) }, planning.locale.lang)
        // Only attach the names if the result has not been replaced meanwhile.
        planning._state.update { s ->
            s.result?.let { r ->
                if (r === result)
                    // Names are matched to legs by index. A leg past the end of the returned list
                    // gets a null place.
                    s.copy(result = r.copy(legs = r.legs.mapIndexed { i, leg -> leg.copy(placeName = places.getOrNull(i)) }))
                else s
            } ?: s
        }
    } catch (e: CancellationException) {
        // Cancellation must be rethrown so the coroutine actually stops. Otherwise the generic
        // catch below would report it as FAILED.
        throw e
    } catch (e: Exception) {
        planning._state.update { it.copy(evaluating = false, problem = RouteProblem.FAILED) }
        planning.refreshMap()
    }
}

/**
 * Applies one heat feedback to the profile, records it in the settings (newest
 * first, at most 50 entries) and shows the resulting calibration summary.
 * If applying the feedback fails, nothing is recorded.
 */
internal suspend fun applyHeatFeedback(
    model: OverviewViewModel,
    profile: HeatProfile,
    feeling: String,
    day: DayOverview,
    sport: String,
) {
    val adjusted =
        try {
            model.assessor.applyFeedback(profile, feeling, day.effectiveWbgt, model.locale)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return
        }
    val now = model.now()
    val settings = model.settings
    val entry =
        FeedbackEntry(
            Instant.ofEpochMilli(now).toString(),
            sport,
            feeling,
            (day.effectiveWbgt * 10).roundToLong() / 10.0,
        )
    // The new entry goes in front and the list is cut to 50, so the oldest entries drop off.
    settings.feedback = (listOf(entry) + settings.feedback).take(50)
    model._state.update {
        it.copy(feedback = settings.feedback, diaryMessage = adjusted.summary)
    }
    // The score is recomputed only when the feedback actually altered the profile.
    if (adjusted.changed) model.changeScore(adjusted.profile)
}

/**
 * Prepares a backup and opens the document picker for it; shows an error
 * message if the backup could not be created.
 */
internal suspend fun launchBackupExport(
    launcher: ManagedActivityResultLauncher<String, *>,
    model: OverviewViewModel,
    message: MutableState<Int?>,
    pendingBackup: MutableState<String?>,
) {
    val backup = runCatching { model.backupFile() }.getOrNull()
    if (backup == null) {
        message.value = R.string.backup_save_failed
    } else {
        // Stored before launching so the content is already set when the picker returns.
        pendingBackup.value = backup.second
        launcher.launch(backup.first)
    }
}
