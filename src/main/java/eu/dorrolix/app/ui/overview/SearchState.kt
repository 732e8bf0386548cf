package eu.dorrolix.app.ui.overview

/**
 * Defaults describe a closed search with no query, results or problem.
 */
data class SearchState(
    val open: Boolean = false,
    val query: String = "",
    val results: List<LocationHit> = emptyList(),
    val busy: Boolean = false,
    val failed: Boolean = false,
    val locating: Boolean = false,
    val locationProblem: LocationProblem? = null,
)
