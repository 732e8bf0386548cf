/*
 * Builds the athlete settings: a switch that enables the profile, number fields for mass, height,
 * age and body fat, heat days per week, sex chips, and the computed comfort shift with its parts.
 * Each edit goes to onChange as a copy of the profile with one field changed, and the section
 * keeps no profile state of its own. NumberField keeps the typed text, converts it through toShown
 * and fromShown in parseNumberField, and reports only values inside the range. The UnitFormat
 * extensions convert kilograms and centimetres to pounds and inches and back when the format is
 * not metric.
 */
package eu.dorrolix.app.ui.settings


import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.AthleteProfile
import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.core.SettingsLabels
import eu.dorrolix.app.data.doubleIdentity
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.rememberNumberText
import eu.dorrolix.app.ui.diary.Muted as SettingsMuted
import eu.dorrolix.app.ui.diary.Small as SettingsSmall
import eu.dorrolix.app.ui.theme.MicroLabel
import java.util.Locale
import kotlin.math.roundToInt

/**
 * While the profile is disabled, only the switch row is drawn; the early return skips the other
 * controls and the effect block.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AthleteSection(
    profile: AthleteProfile,
    scoreSettings: ScoreSettings,
    onChange: (AthleteProfile) -> Unit,
    fmt: UnitFormat,
    labels: SettingsLabels,
    effectLine: String
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The whole row is toggleable, so a tap anywhere on it flips enabled. The Switch has a
        // null onCheckedChange and only mirrors the state, which leaves the row as the single
        // click target.
        Row(
            Modifier
                .fillMaxWidth()
                .toggleable(
                    profile.enabled,
                    role = Role.Switch,
                    onValueChange = { onChange(profile.copy(enabled = it)) }),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) { SettingsMuted(stringResource(R.string.athlete_lead)) }
            // effectLine becomes the switch's content description, so screen readers announce it
            // in place of a label.
            Switch(
                checked = profile.enabled,
                onCheckedChange = null,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .semantics { contentDescription = effectLine })
        }
        if (!profile.enabled) return@Column

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Mass is stored in kg; in imperial mode the field shows pounds, so 70 kg shows as 70
            // / 0.45359237 ≈ 154.32, printed 154.3. Typed pounds are converted back before the
            // range check, so massMin..massMax are in kg.
            NumberField(
                stringResource(
                    R.string.athlete_mass,
                    if (fmt.metric) "kg" else "lb"
                ),
                profile.massKg,
                labels.massMin..labels.massMax,
                Modifier.weight(1f),
                toShown = fmt::massShown, fromShown = fmt::massFromShown
            ) { onChange(profile.copy(massKg = it)) }
            // Height is stored in cm; 180 cm shows as 180 / 2.54 ≈ 70.87, printed 70.9 in. The
            // range check runs after converting back to cm.
            NumberField(
                stringResource(
                    R.string.athlete_height,
                    if (fmt.metric) "cm" else "in"
                ),
                profile.heightCm,
                labels.heightMin..labels.heightMax,
                Modifier.weight(1f),
                toShown = fmt::heightShown, fromShown = fmt::heightFromShown
            ) { onChange(profile.copy(heightCm = it)) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Age has no unit conversion. A typed 34.6 passes the range check as a double and is
            // stored as 35 by roundToInt.
            NumberField(
                stringResource(R.string.athlete_age),
                profile.ageYears.toDouble(), labels.ageMin.toDouble()..labels.ageMax.toDouble(),
                Modifier.weight(1f)
            ) { onChange(profile.copy(ageYears = it.roundToInt())) }
            // Emptying the body-fat field is not flagged as an error; onClear stores null instead
            // of keeping the last number.
            NumberField(
                stringResource(R.string.athlete_body_fat),
                profile.bodyFatPct,
                labels.bodyFatMin..labels.bodyFatMax,
                Modifier.weight(1f), allowNull = true,
                onClear = { onChange(profile.copy(bodyFatPct = null)) },
            )
            { onChange(profile.copy(bodyFatPct = it)) }
        }
        // The clear button appears only while a body-fat value is set, and it does the same as
        // emptying the field.
        if (profile.bodyFatPct != null)
            TextButton(onClick = { onChange(profile.copy(bodyFatPct = null)) }) {
                Text(stringResource(R.string.athlete_body_fat_clear))
            }

        Text(stringResource(R.string.athlete_heat_days, profile.heatDaysPerWeek),
            style = MaterialTheme.typography.labelLarge
        )
        // Eight radio buttons, 0 to 7; exactly one is on when heatDaysPerWeek lies in that range,
        // and none is on otherwise.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            (0..7).forEach { d ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(profile.heatDaysPerWeek == d,
                        { onChange(profile.copy(heatDaysPerWeek = d)) })
                    Text(d.toString())
                }
            }
        }

        MicroLabel(stringResource(R.string.athlete_sex))

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The sex is stored as a plain string; the chips show localized labels for it.
            AthleteChipContent(1, profile, onChange)()
        }

        HorizontalDivider()
        // The effect is read from scoreSettings, not computed from profile here, so it is only as
        // current as the scoreSettings the caller passes in.
        val effect = scoreSettings.athleteEffect
        Text(
            stringResource(
                R.string.athlete_effect, fmt.deltaSigned(effect.comfortDeltaK)
            ),
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyLarge
        )
        // Body surface area is printed with two decimals under Locale.ROOT, so the separator is a
        // point whatever the device locale.
        SettingsSmall(
            stringResource(
                R.string.athlete_effect_note,
                "%.2f".format(Locale.ROOT, effect.bsaM2),
                fmt.delta(labels.maxComfortShiftK)
            )
        )

        // One block per contribution to the comfort shift
        effect.parts.forEach { p ->
            Column {
                Text(
                    stringResource(
                        R.string.athlete_effect_part, p.label,
                        fmt.deltaSigned(p.deltaK)
                    ),
                    style = MaterialTheme.typography.bodyMedium
                )
                SettingsSmall(p.note)
            }
        }
        SettingsSmall(stringResource(R.string.athlete_sex_note))
    }
}

/**
 * Number field in the shown unit: [toShown] and [fromShown] convert between the stored and the
 * shown value. Valid input within [range] goes to [onChange] at once; other input is flagged and
 * kept as typed. With [allowNull] an empty field is no error and goes to [onClear].
 */
@Composable
fun NumberField(
    label: String,
    value: Double?,
    range: ClosedFloatingPointRange<Double>,
    modifier: Modifier = Modifier,
    toShown: (Double) -> Double = doubleIdentity,
    fromShown: (Double) -> Double = doubleIdentity,
    allowNull: Boolean = false,
    onClear: () -> Unit = {},
    onChange: (Double) -> Unit,
) {
    // One parse function serves the change handler, the error flag and rememberNumberText, so all
    // three agree on what counts as valid.
    val parse = { text: String -> parseNumberField(fromShown, range, text) }
    // The field text starts from the stored value through toShown and shownNumber; a null value
    // gives an empty field.
    val text = rememberNumberText(value, LocalUnits.current, { v -> v?.let { shownNumber(toShown(it)) }.orEmpty() }, parse)
    OutlinedTextField(
        text.value,
        { typed ->
            text.value = typed
            // The typed text is always kept. A readable in-range value goes to onChange; a blank
            // field with allowNull goes to onClear. Any other text changes only the field, so the
            // stored value stays at its last valid one.
            parse(typed)?.let(onChange) ?: run { if (allowNull && typed.isBlank()) onClear() }
        },
        modifier,
        label = { Text(label) },
        singleLine = true,
        isError = parse(text.value) == null && !(allowNull && text.value.isBlank()),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

/** Typed text (comma or point) in the shown unit → stored value; null when unreadable or outside [range]. */
fun parseNumberField(fromShown: (Double) -> Double, range: ClosedFloatingPointRange<Double>, text: String): Double? =
    text.trim().replace(',', '.').toDoubleOrNull()?.let(fromShown)?.takeIf { it in range }

// One decimal, none for whole numbers ("70", "154.3").
private fun shownNumber(v: Double): String {
    // Rounds to one decimal: 154.3236 × 10 = 1543.236 rounds to 1543, divided back to 154.3. A
    // whole result such as 70.0 passes the modulo test and prints as "70" through toLong.
    val r = Math.round(v * 10) / 10.0
    return if (r % 1.0 == 0.0) r.toLong().toString() else UnitFormat.number(r, 1)
}

// 1 lb is exactly 0.45359237 kg and 1 in exactly 2.54 cm.
fun UnitFormat.massShown(kg: Double): Double = if (metric) kg else kg / 0.45359237

/**
 * Inverse of massShown: 154.3 lb × 0.45359237 ≈ 69.99 kg. A round trip through the one-decimal
 * display can therefore move the stored value slightly once the user edits the field.
 */
fun UnitFormat.massFromShown(shown: Double): Double = if (metric) shown else shown * 0.45359237

fun UnitFormat.heightShown(cm: Double): Double = if (metric) cm else cm / 2.54

/**
 * Inverse of heightShown: 70.9 in × 2.54 = 180.086 cm, so the one-decimal display can shift the
 * stored height a little on edit.
 */
fun UnitFormat.heightFromShown(shown: Double): Double = if (metric) shown else shown * 2.54
