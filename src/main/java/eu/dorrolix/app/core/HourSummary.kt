/*
 * Immutable per-hour result bundling score and rating, heat and cold readings, weather values,
 * hard stops and reasons; only frostbiteMin and snowLevel may be null.
 */
package eu.dorrolix.app.core

data class HourSummary(
    val time: String,
    val score: Int,
    val rating: Rating,
    val heat: String,
    val wbgt: Double,
    val tempC: Double,
    val windKmh: Double,
    val windDirDeg: Double,
    val isDaylight: Boolean,
    val coldLevel: String,
    val effectiveChillC: Double,
    val coldPenalty: Double,
    val frostbiteMin: Int?,
    val hardStops: List<String>,
    val snowLevel: String?,
    val reasons: List<HourReason>,
)
