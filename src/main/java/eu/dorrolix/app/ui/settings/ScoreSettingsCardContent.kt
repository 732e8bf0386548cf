package eu.dorrolix.app.ui.settings

import androidx.compose.runtime.Composable
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.ScoreSettings

/**
 * Picks the settings card by kind: 0 alerts, 1 athlete, and any other kind time profiles; every
 * card gets the same ScoreSettings and callback.
 */
class ScoreSettingsCardContent(
    val settings: ScoreSettings,
    val labels: Labels,
    val onChange: (ScoreSettings) -> Unit,
    changed: Int,
    val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> AlertSettingsCard(settings, labels, onChange)
            1 -> AthleteCard(settings, labels, onChange)
            else -> TimeProfilesCard(settings, labels, onChange)
        }
    }
}
