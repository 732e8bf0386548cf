/*
 * Picks the settings card to draw by kind: 0 alerts, 1 athlete, and any other kind time profiles.
 * Each card gets the full ScoreSettings and reports a copy with only its own part replaced, so an
 * edit in one card leaves the other parts as they were.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import eu.dorrolix.app.R
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.ui.LocalUnits

/**
 * changed is a plain constructor parameter, not a property, so it is not kept after construction.
 */
class ScoreSettingsCardContent(
    val settings: ScoreSettings,
    val labels: Labels,
    val onChange: (ScoreSettings) -> Unit,
    changed: Int,
    val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> AlertSettingsCard(settings, labels, onChange)
            1 -> AthleteCard(settings, labels, onChange)
            else -> TimeProfilesCard(settings, labels, onChange)
        }
    }
}

/** Heat-alert card: the alert part of [settings] through [AlertSettingsSection]. */
@Composable
fun AlertSettingsCard(settings: ScoreSettings, labels: Labels, onChange: (ScoreSettings) -> Unit) =
    AlertSettingsSection(settings.alerts, { onChange(settings.copy(alerts = it)) }, labels.settings, labels)()

/** Athlete card: the athlete part of [settings] through [AthleteSection]; its effect is the switch's description. */
@Composable
fun AthleteCard(settings: ScoreSettings, labels: Labels, onChange: (ScoreSettings) -> Unit) {
    // The current units formatter renders athleteEffect.comfortDeltaK for the effect text and is
    // also handed to AthleteSection.
    val fmt = LocalUnits.current
    AthleteSection(
        settings.athlete, settings, { onChange(settings.copy(athlete = it)) }, fmt, labels.settings,
        stringResource(R.string.athlete_effect, fmt.deltaSigned(settings.athleteEffect.comfortDeltaK)),
    )
}
