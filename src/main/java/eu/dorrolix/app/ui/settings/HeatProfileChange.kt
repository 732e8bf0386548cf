/*
 * Sets one field of a heat-profile copy from a Double and passes it to onChange: kinds 0 to 4 set
 * sensitivity, humidity, air temperature, solar load and wind speed, and any other kind sets
 * acclimation.
 */
package eu.dorrolix.app.ui.settings

import eu.dorrolix.app.core.HeatProfile

class HeatProfileChange(
    val onChange: (HeatProfile) -> Unit,
    val profile: HeatProfile,
    val kind: Int,
) : (Any) -> Unit {
    override fun invoke(value: Any) {
        // The cast runs before the branch, so a non-Double throws for every kind.
        val next = value as Double
        onChange(
            when (kind) {
                0 -> profile.copy(sensitivity = next)
                1 -> profile.copy(humidity = next)
                2 -> profile.copy(airTemperature = next)
                3 -> profile.copy(solarLoad = next)
                4 -> profile.copy(windSpeed = next)
                else -> profile.copy(acclimation = next)
            },
        )
    }
}
