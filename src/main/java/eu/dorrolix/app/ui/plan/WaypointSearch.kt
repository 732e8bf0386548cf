package eu.dorrolix.app.ui.plan

/** Offenes „Ort suchen“‑Feld für einen Zwischenpunkt. */
data class WaypointSearch(
    val query: String = "",
    val results: List<Suggestion?> = emptyList(),
    val busy: Boolean = false
)
