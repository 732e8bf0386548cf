/*
 * Holds the overview's place search state, plus an enum with one value for when the device
 * location could not be used.
 */
package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.data.Place

/**
 * Closing the search replaces this with SearchState(open = false), so every field returns to these
 * defaults.
 */
data class SearchState(
    val open: Boolean = false,
    val query: String? = null,
    val results: List<Place> = emptyList(),
    val loading: Boolean = false,
    val showEmpty: Boolean = false,
    val locating: Boolean = false,
    val locationProblem: LocationProblem? = null,
)

/** Warum der Gerätestandort nicht verwendet werden konnte. */
enum class LocationProblem { UNAVAILABLE }
