package eu.dorrolix.app.core

/**
 * problems is a read-only list of texts; nothing can be added to it.
 */
data class AvalancheInfo(
    val maxDanger: Int,
    val label: String,
    val advice: String,
    val belowTreeline: Int?,
    val aboveTreeline: Int?,
    val problems: List<String>,
    val regionName: String?,
    val validUntil: String,
    val summary: String?,
    val sourceUrl: String,
)
