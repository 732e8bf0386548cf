package eu.dorrolix.app.data

/**
 * Kurzfassung einer Kartenquelle für die UI-Anzeige: Pfad, Attribution und
 * optionale Copyright-URL.
 */
data class TileInfo(
    val path: String,
    val attribution: String,
    val copyrightUrl: String?
)
