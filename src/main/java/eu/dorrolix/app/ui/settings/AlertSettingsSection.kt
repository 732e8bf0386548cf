/*
 * Draws the heat-alert settings block: a switch row and, only while alerts are on, heat-level
 * chips, two sliders and a second switch row. No state is held here. Every control builds a whole
 * new AlertSettings from the settings it was drawn with and passes it to onChange, so the screen
 * changes only once the caller feeds that result back in. The toggle rows report through
 * AlertSettingsChange kinds 0 and 3, and the sliders through kinds 1 and 2. The slider labels come
 * from SettingsTextContent kinds 11 and 12.
 */
package eu.dorrolix.app.ui.settings

import eu.dorrolix.app.ui.diary.Muted
import eu.dorrolix.app.ui.diary.Small
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.AlertSettings
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.SettingsLabels
import eu.dorrolix.app.ui.theme.MicroLabel

class AlertSettingsSection(
    val settings: AlertSettings,
    val onChange: (AlertSettings) -> Unit,
    val labels: SettingsLabels,
    val times: Labels,
) {
    @Composable
    operator fun invoke() {
        val enabled = settings.enabled
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The whole row is the toggle target, so a tap on the lead text also flips alerts, and
            // Role.Switch gives the row switch semantics for accessibility.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = enabled,
                            role = Role.Switch,
                            onValueChange = AlertSettingsChange(onChange, settings, 0),
                        ),
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Muted(stringResource(R.string.alerts_lead))
                }
                // With a null onCheckedChange the Switch only shows the state, and taps go to the
                // row's toggleable, so one tap never fires two handlers.
                Switch(
                    checked = settings.enabled,
                    onCheckedChange = null,
                    modifier = Modifier.padding(start = 12.dp),
                )
            }
            // When alerts are off, the controls below are not composed, but their values stay in
            // settings.
            if (enabled) {
                MicroLabel(stringResource(R.string.alerts_heat))
                // The chip whose key equals heatThreshold is selected. A tap on any chip,
                // including the selected one, sets that level.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // the first heat level is skipped
                    labels.heatOrder.drop(1).forEach { level ->
                        FilterChip(
                            selected = level == settings.heatThreshold,
                            onClick = { onChange(settings.copy(heatThreshold = level)) },
                            label = { Text(times.heatLevel(level)) },
                        )
                    }
                }
                // Score threshold slider from alertScoreMin to alertScoreMax in steps of 5. Kind
                // 11 returns a String, so the cast holds for this label.
                CommitSlider(
                    { SettingsTextContent(11)(it) as String },
                    settings.scoreThreshold.toDouble(),
                    labels.alertScoreMin,
                    labels.alertScoreMax,
                    5.0,
                    AlertSettingsChange(onChange, settings, 1),
                )
                // Lookahead slider from 0 to alertLookaheadMax in steps of 1; AlertSettingsChange
                // kind 2 rounds the result to whole hours.
                CommitSlider(
                    { SettingsTextContent(12)(it) as String },
                    settings.lookaheadHours.toDouble(),
                    0.0,
                    labels.alertLookaheadMax,
                    1.0,
                    AlertSettingsChange(onChange, settings, 2),
                )
                // Same whole-row toggle pattern for suggestDuration; kind 3 reaches the else
                // branch of AlertSettingsChange.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .toggleable(
                                value = settings.suggestDuration,
                                role = Role.Switch,
                                onValueChange = AlertSettingsChange(onChange, settings, 3),
                            ),
                ) {
                    Text(
                        text = stringResource(R.string.alerts_suggest),
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.weight(1f),
                    )
                    Switch(checked = settings.suggestDuration, onCheckedChange = null)
                }
                Small(stringResource(R.string.alerts_suggest_note))
            }
        }
    }
}

/** Label of a heat level key ("orange" → "Orange"); an unknown key shows as it is. */
fun Labels.heatLevel(key: String): String = heat[key] ?: key
