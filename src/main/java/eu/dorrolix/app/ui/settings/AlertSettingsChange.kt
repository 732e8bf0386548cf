/*
 * Turns one raw control value into a copy of the alert settings and passes it to onChange: kind 0
 * sets enabled, 1 the score threshold, 2 the lookahead hours, and any other kind suggest-duration.
 */
package eu.dorrolix.app.ui.settings

import eu.dorrolix.app.core.AlertSettings
import kotlin.math.roundToInt

class AlertSettingsChange(
    val onChange: (AlertSettings) -> Unit,
    val settings: AlertSettings,
    val kind: Int,
) : (Any) -> Unit {
    override fun invoke(value: Any) {
        onChange(
            when (kind) {
                0 -> settings.copy(enabled = value as Boolean)
                // Slider Doubles are rounded to whole numbers, so 72.5 becomes 73; a value of the
                // wrong type throws ClassCastException.
                1 -> settings.copy(scoreThreshold = (value as Double).roundToInt())
                2 -> settings.copy(lookaheadHours = (value as Double).roundToInt())
                else -> settings.copy(suggestDuration = value as Boolean)
            },
        )
    }
}
