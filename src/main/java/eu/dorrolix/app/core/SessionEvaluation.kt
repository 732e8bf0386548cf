package eu.dorrolix.app.core

/**
 * Result of a session check. `covered`/`reliabilityNote` tell whether the
 * session lies inside the forecast range.
 */
data class SessionEvaluation(
    val startIso: String,
    val durationMin: Int,
    val note: String?,
    val worst: HourSummary?,
    val covered: Boolean,
    val reliabilityNote: String?,
)
