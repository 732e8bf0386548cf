package eu.dorrolix.app.core

/** Water advice: temperature, safety level, swim time and waves. */
data class WaterInfo(
    val tempC: Double,
    /** true when the temperature is estimated rather than measured. */
    val estimated: Boolean,
    /** Estimation uncertainty; null = not available. */
    val uncertaintyK: Double?,
    val level: String,
    val levelLabel: String,
    val maxMinutes: Int?,
    /** Maximum wave height (m). */
    val waveMaxM: Double?,
    /** Wave period (s) belonging to [waveMaxM]. */
    val wavePeriodS: Double?,
    /** Temperature-outlook horizon in hours. */
    val outlookHours: Int,
)
