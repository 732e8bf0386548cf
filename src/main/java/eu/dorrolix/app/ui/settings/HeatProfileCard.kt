package eu.dorrolix.app.ui.settings


import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.HeatPreset
import eu.dorrolix.app.core.HeatProfile
import eu.dorrolix.app.core.SettingsLabels
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.diary.Small as SettingsSmall
import eu.dorrolix.app.ui.theme.MicroLabel
import kotlin.math.roundToInt

/**
 * Heat-profile editor: presets, the four thresholds, comfort WBGT, sensitivity and a reset.
 * [zone] names what the thresholds apply to (the sport) for the thresholds note, [onUpdate]
 * receives edited profiles, and [onReset] returns to the sport's default.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HeatProfileEditor(
    activePreset: HeatPreset?,
    format: UnitFormat,
    profile: HeatProfile,
    onUpdate: (HeatProfile) -> Unit,
    zone: String,
    labels: SettingsLabels,
    onReset: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        MicroLabel(stringResource(R.string.heat_preset))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A preset chip replaces the whole profile at once, not single fields.
            HeatPresetChips(labels, profile, onUpdate)
        }
        // With no active preset, the custom-profile note is shown instead of a preset
        // description.
        SettingsSmall(activePreset?.description ?: stringResource(R.string.heat_custom_note))
        HorizontalDivider()
        // The unit symbol is chosen only from format.metric.
        val unit = if (format.metric) "°C" else "°F"
        MicroLabel(stringResource(R.string.heat_thresholds, unit))
        // Each stepper sends a full copy of the profile with just one threshold
        // changed. The other fields keep their current values.
        Stepper(stringResource(R.string.heat_from_gelb), profile.gelb) {
            onUpdate(profile.copy(gelb = it))
        }
        Stepper(stringResource(R.string.heat_from_orange), profile.orange) {
            onUpdate(profile.copy(orange = it))
        }
        Stepper(stringResource(R.string.heat_from_rot), profile.rot) {
            onUpdate(profile.copy(rot = it))
        }
        Stepper(stringResource(R.string.heat_from_schwarz), profile.schwarz) {
            onUpdate(profile.copy(schwarz = it))
        }
        SettingsSmall(stringResource(R.string.heat_thresholds_note, zone))
        HorizontalDivider()
        // Moves in steps of 0.5 between the bounds from labels and shows the value
        // through format.temp with one decimal. onUpdate runs only when the slider
        // commits a value.
        CommitSlider(
            { format.temp(it, 1) },
            profile.comfortWbgt,
            labels.comfortMin,
            labels.comfortMax,
            0.5,
        ) { onUpdate(profile.copy(comfortWbgt = it)) }
        // Shown as a whole percent, truncated, so 1.25 reads "125%" and 0.555 reads
        // "55%". It moves in steps of 0.05 between the labels' bounds.
        CommitSlider(
            { "${(it * 100).toInt()}%" },
            profile.heatSensitivity,
            labels.sensitivityMin,
            labels.sensitivityMax,
            0.05,
        ) { onUpdate(profile.copy(heatSensitivity = it)) }
        SettingsSmall(stringResource(R.string.heat_sensitivity_note))
        TextButton(onClick = onReset) { Text(stringResource(R.string.heat_reset)) }
    }
}

/** One chip per preset; a tap passes the preset's own profile. */
@Composable
fun HeatPresetChips(labels: SettingsLabels, profile: HeatProfile, onChange: (HeatProfile) -> Unit) {
    for (item in labels.heatPresets) {
        // The preset chip whose id equals profile.preset is shown as selected.
        val selected = item.id == profile.preset
        FilterChip(selected, { onChange(item.profile) }, { Text(item.label) })
    }
}

/** A threshold with − and + buttons that step it by 0.5 ([StepAction]), shown in the chosen unit. */
@Composable
fun Stepper(label: String, value: Double, onChange: (Double) -> Unit) =
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        OutlinedButton(StepAction(onChange, value, 0)) { Text("−") }
        Text(LocalUnits.current.temp(value, 1), Modifier.padding(horizontal = 8.dp))
        OutlinedButton(StepAction(onChange, value, 1)) { Text("+") }
    }

/**
 * Slider from [min] to [max] in steps of [step]. It shows [valueLabel] of the value while it
 * moves and reports the value to [onChange] only when released.
 */
@Composable
fun CommitSlider(
    valueLabel: @Composable (Double) -> String,
    value: Double,
    min: Number,
    max: Number,
    step: Double,
    onChange: (Double) -> Unit,
) = Column {
    // Int bounds (alert score, lookahead) and Double bounds alike.
    val lo = min.toDouble()
    val hi = max.toDouble()
    var current by remember(value) { mutableDoubleStateOf(value) }
    Text(valueLabel(current), style = MaterialTheme.typography.bodyMedium)
    Slider(
        current.toFloat(),
        { current = it.toDouble() },
        valueRange = lo.toFloat()..hi.toFloat(),
        steps = ((hi - lo) / step).roundToInt() - 1,
        // The float slider value is put back on the step grid, rounded to 3 decimals.
        onValueChangeFinished = { onChange(Math.round((lo + Math.round((current - lo) / step) * step) * 1000) / 1000.0) },
    )
}
