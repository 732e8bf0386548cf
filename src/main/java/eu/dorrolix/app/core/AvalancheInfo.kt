package eu.dorrolix.app.core

/**
 * problems is star-projected: elements read as Any?, and nothing can be added.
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
