package eu.dorrolix.app.ui.plan

import android.content.SharedPreferences
import eu.dorrolix.app.core.NutritionSettings
import eu.dorrolix.app.core.RouteBrief
import eu.dorrolix.app.core.optStringOrNull
import eu.dorrolix.app.ui.overview.OverviewViewModel
import java.time.Instant
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/** The plan screen's view-model members. */

/** Saves the nutrition settings and assesses the day again; the engine gets them only while enabled. */
fun OverviewViewModel.setNutrition(nutrition: NutritionSettings) {
    (settings.core as SharedPreferences).edit().putString("nutrition", nutrition.toJson().toString()).apply()
    _state.update { it.copy(nutrition = nutrition) }
    load()
}

/** The note of the planned session. */
fun OverviewViewModel.setSessionNote(note: String) {
    state.value.planned?.let { setPlanned(it.copy(note = note)) }
}

/**
 * The .ics of the loaded day: the planned session, and with [windows] also the training windows.
 * Without a loaded day or a calendar from the engine it fails, which the card shows.
 */
suspend fun OverviewViewModel.calendar(windows: Boolean): String {
    val place = checkNotNull(state.value.place)
    val data = checkNotNull(fetched)
    val current = state.value
    return checkNotNull(assessor.calendar(
        place, current.sport, data.forecast, data.air, locale, current.sessionMinutes, current.planned, windows,
        Instant.ofEpochMilli(now()).toString(), current.score, current.conditions,
    ))
}

/** Name, distance and ascent of a stored session route (the sessionRoute of an assessed route). */
internal fun routeBrief(route: String): RouteBrief =
    JSONObject(route).let { RouteBrief(it.optStringOrNull("name"), it.getDouble("distanceKm"), it.optInt("ascentM")) }
