/*
 * Holds one date's hour summaries, its optional training windows and peak heat.
 */
package eu.dorrolix.app.core

data class DayEntry(
    val dateIso: String,
    val hours: List<HourSummary>,
    val hardWindow: TrainingWindow?,
    val easyWindow: TrainingWindow?,
    val peakHeat: HourSummary?,
)
