package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.data.Place

/** Offenes „Ort suchen“‑Feld für einen Zwischenpunkt. */
data class WaypointSearch(
    val query: String = "",
    val results: List<Place> = emptyList(),
    val loading: Boolean = false
)
