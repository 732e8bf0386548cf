package eu.dorrolix.app.core

/**
 * The inputs the score and the alerting are evaluated with.
 */
data class ScoreSettings(
    val heatProfile: HeatProfile,
    val athlete: AthleteProfile,
    val athleteEffect: AthleteEffect,
    /** The named time profiles, matched by sport. */
    val timeProfiles: TimeProfileSet,
    val alerts: AlertSettings,
    /** Id of the currently active time profile. */
    val activeTimeProfileId: String,
) {
    /**
     * Empty companion object so other files can add extension functions callable as
     * ScoreSettings.name().
     */
    companion object
}
