/*
 * Holds a day's assessment: a headline, time, score, Rating and heat label, the raw and effective
 * WBGT, reasons and advice, hour summaries with eligibility, optional session, nutrition, alert
 * and upcoming-hour parts, per-date entries, and time offset and latitude.
 */
package eu.dorrolix.app.core

data class DayOverview(
    val headline: String,
    val time: String,
    val score: Int,
    val rating: Rating,
    val heat: String,
    val wbgt: Double,
    val effectiveWbgt: Double,
    val reasons: List<String>,
    val advice: String,
    val hardWindow: TrainingWindow?,
    val easyWindow: TrainingWindow?,
    val hours: List<HourSummary>,
    val eligibility: List<HourEligibility>,
    val session: SessionEvaluation?,
    val nutrition: NutritionAdvice?,
    val alert: AlertInfo?,
    val upcoming: UpcomingHour?,
    val days: List<DayEntry>,
    val nowMs: Long?,
    val utcOffsetSeconds: Int,
    val latitude: Double,
)
