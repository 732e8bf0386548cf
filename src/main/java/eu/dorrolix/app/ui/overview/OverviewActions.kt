package eu.dorrolix.app.ui.overview

import androidx.lifecycle.viewModelScope
import eu.dorrolix.app.core.RockSettings
import eu.dorrolix.app.ui.plan.searchPlacesDelayed
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Stores the typed query and starts its debounced search; a running search stops. */
fun OverviewViewModel.searchPlaces(query: String) {
    searchJob?.cancel()
    _state.update { it.copy(search = it.search.copy(query = query, showEmpty = false)) }
    searchJob = viewModelScope.launch { searchPlacesDelayed(query) }
}

/** Scores the day for another sport; its heat profile and conditions come with the reload. */
fun OverviewViewModel.setSport(id: String) {
    if (id == state.value.sport) return
    prefs.edit().putString("sport", id).apply()
    _state.update { it.copy(sport = id, conditions = null) }
    load()
}

/** Saves rock type and sun exposure; the reload rates the rock with them. */
fun OverviewViewModel.setRock(rock: RockSettings) {
    prefs.edit().putString("rock", rock.toJson().toString()).apply()
    load()
}

/**
 * Takes the alert's suggested length. The length before the first suggestion stays the base the
 * alert suggests from; it is written before the reload's assessment reads it.
 */
fun OverviewViewModel.applySuggestedMinutes(minutes: Int) {
    setSessionMinutes(minutes, settings.baseMinutes ?: state.value.sessionMinutes)
}

/** Stores the consent (pref consent.v1, which the backup also carries): true accepts, false revokes. */
fun OverviewViewModel.setConsent(accepted: Boolean) {
    prefs.edit().putBoolean("consent.v1", accepted).apply()
    _state.update { it.copy(consented = accepted) }
}
