/*
 * Applies one raw control value to a copy of the athlete profile and passes it on: kind 0 sets
 * enabled, 1 max heart rate, 2 resting heart rate, 3 heat days, and any other kind body fat.
 */
package eu.dorrolix.app.ui.settings

import eu.dorrolix.app.core.AthleteProfile
import kotlin.math.roundToInt

class AthleteProfileChange(
    val kind: Int,
    val profile: AthleteProfile,
    val onChange: (AthleteProfile) -> Unit,
) : (Any) -> Unit {
    override fun invoke(value: Any) {
        when (kind) {
            0 -> onChange(profile.copy(enabled = value as Boolean))
            1 -> onChange(profile.copy(maxHeartRate = value as Double))
            2 -> onChange(profile.copy(restingHeartRate = value as Double))
            // Rounded, so 3.6 gives 4 days.
            3 -> onChange(profile.copy(heatDaysPerWeek = (value as Double).roundToInt()))
            else -> onChange(profile.copy(bodyFat = value as Double))
        }
    }
}
