package eu.dorrolix.app.core

/** Zustand des Klettergesteins. */
data class RockInfo(
    val state: String,
    val moistureMm: Double,
    val daysSinceRain: Int?,
    val sandstoneBan: Boolean,
)
