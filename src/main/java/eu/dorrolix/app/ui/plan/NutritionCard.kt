package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.ui.diary.Heading
import eu.dorrolix.app.ui.diary.Muted
import eu.dorrolix.app.ui.diary.Small
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.Choice
import eu.dorrolix.app.core.MealStep
import eu.dorrolix.app.core.NutritionAdvice
import eu.dorrolix.app.core.NutritionLabels
import eu.dorrolix.app.core.NutritionMetric
import eu.dorrolix.app.core.NutritionSettings
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.theme.MicroLabel
import kotlin.math.roundToInt

/**
 * The nutrition card. Switched off it shows its lead and the set-up button; switched on, the
 * advice of the day's assessment, with the settings form and the sources behind two toggles.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun NutritionCard(
    nutritionSettings: NutritionSettings,
    advice: NutritionAdvice?,
    labels: NutritionLabels,
    onSettingsChange: (NutritionSettings) -> Unit,
) {
    val settingsOpen = rememberSaveable { mutableStateOf(false) }
    val sourcesOpen = rememberSaveable { mutableStateOf(false) }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) { Heading(stringResource(R.string.nutrition_title)) }
            // "Onboarding again" turns nutrition off, which brings back the lead text and the
            // setup button below.
            if (nutritionSettings.enabled) {
                TextButton(onClick = NutritionSwitch(onSettingsChange, nutritionSettings, 0)) {
                    Text(stringResource(R.string.nutrition_onboarding_again))
                }
            }
        }

        if (!nutritionSettings.enabled) {
            Muted(stringResource(R.string.nutrition_lead))
            Button(onClick = NutritionSwitch(onSettingsChange, nutritionSettings, 1)) {
                Text(stringResource(R.string.nutrition_setup))
            }
        } else if (advice != null) {
            Small(advice.intro)
            MetricGrid(advice.metrics)
            advice.overriddenNote?.let { Small(it) }

            if (advice.warnings.isNotEmpty()) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(MaterialTheme.colorScheme.errorContainer)
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    advice.warnings.forEach {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onErrorContainer
                        )
                    }
                }
            }

            MealPlan(advice)
            MoreNotes(advice)
            Small(advice.disclaimer)
            HorizontalDivider()

            // Toggles for the settings form and the source list
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { settingsOpen.value = !settingsOpen.value }) {
                    Text(
                        stringResource(R.string.nutrition_settings)
                                + (if (settingsOpen.value) " ▴" else " ▾")
                    )
                }
                OutlinedButton(onClick = { sourcesOpen.value = !sourcesOpen.value }) {
                    Text(
                        stringResource(R.string.nutrition_sources)
                                + (if (sourcesOpen.value) " ▴" else " ▾")
                    )
                }
            }
            if (settingsOpen.value) SettingsForm(nutritionSettings, labels, onSettingsChange)
            if (sourcesOpen.value) Sources(labels)
        }
    }
}

/** The nutrition settings; each field writes its own copy of [settings] back through [onChange]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SettingsForm(settings: NutritionSettings, labels: NutritionLabels, onChange: (NutritionSettings) -> Unit) =
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val units = LocalUnits.current
        BodyMassField(settings.bodyMassKg, NutritionFieldUpdate(onChange, settings, 0))
        ChoiceRow(stringResource(R.string.nutrition_intensity), labels.intensity, settings.intensity, NutritionFieldUpdate(onChange, settings, 4))
        ChoiceRow(stringResource(R.string.nutrition_sweat), labels.sweat, settings.sweatType, NutritionFieldUpdate(onChange, settings, 5))
        CheckRow(stringResource(R.string.nutrition_salty), settings.saltySweater, NutritionFieldUpdate(onChange, settings, 6))
        CheckRow(stringResource(R.string.nutrition_gut_trained), settings.gutTrained, NutritionFieldUpdate(onChange, settings, 7))
        CheckRow(stringResource(R.string.nutrition_caffeine), settings.showCaffeine, NutritionFieldUpdate(onChange, settings, 8))
        ChoiceRow(stringResource(R.string.nutrition_diet), labels.diet, settings.diet, NutritionFieldUpdate(onChange, settings, 9))
        MicroLabel(stringResource(R.string.nutrition_allergies))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (allergen in labels.allergen) {
                // Any number of allergen chips can be selected at once, one for each id
                // contained in settings.allergies.
                val selected = settings.allergies.contains(allergen.id)
                FilterChip(selected, OptionToggle(onChange, settings, selected, allergen, 0), { Text(allergen.label) })
            }
        }
        CheckRow(stringResource(R.string.nutrition_low_sodium), settings.lowSodium, NutritionFieldUpdate(onChange, settings, 10))
        ChoiceRow(stringResource(R.string.nutrition_goal), labels.goal, settings.goal, NutritionFieldUpdate(onChange, settings, 11))
        MicroLabel(stringResource(R.string.nutrition_overrides))
        // Sweat runs 0.3–2.4 l/h (ACSM 2007), so fluid up to 2400 ml/h and sodium up to 2.4 l × 1500 mg/l;
        // carbohydrate up to 120 g/h, above the 90 g/h of trained guts (Jeukendrup 2014).
        OverrideField(
            stringResource(R.string.nutrition_override_fluid, if (units.metric) "ml" else "fl oz"),
            settings.fluidMlPerHour, NutritionFieldUpdate(onChange, settings, 1),
            { NutritionUnitConversion(units, 1)(it) as Int }, { NutritionUnitConversion(units, 2)(it) as Int }, 0..2400,
        )
        OverrideField(
            stringResource(R.string.nutrition_override_sodium), settings.sodiumMgPerHour,
            NutritionFieldUpdate(onChange, settings, 2), { it }, { it }, 0..3600,
        )
        OverrideField(
            stringResource(R.string.nutrition_override_carbs), settings.carbsGPerHour,
            NutritionFieldUpdate(onChange, settings, 3), { it }, { it }, 0..120,
        )
    }

/** A label over one chip per option; the chip whose id is [selected] is selected. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChoiceRow(label: String, options: List<Choice>, selected: String, onSelect: (String) -> Unit) = Column {
    MicroLabel(label)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (item in options) {
            // A chip is selected when its id equals selected. If the ids are
            // distinct, at most one chip is selected.
            FilterChip(item.id == selected, { onSelect(item.id) }, { Text(item.label) })
        }
    }
}

/** A label with a switch; the whole row toggles. */
@Composable
internal fun CheckRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) = Row(
    Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange),
    verticalAlignment = Alignment.CenterVertically,
) {
    Text(label, Modifier.weight(1f))
    Switch(checked, null)
}

/** Body mass in the user's unit (kg or lb); only a parsed value in the engine's 30–200 kg goes out. */
@Composable
internal fun BodyMassField(valueKg: Int, onChange: (Int) -> Unit) {
    val units = LocalUnits.current
    val text = rememberSaveable(units.metric) { mutableStateOf(NutritionUnitConversion(units, 0)(valueKg) as String) }
    // The text field may keep its first callback, so it reads the newest writer through this.
    val latest = rememberUpdatedState(onChange)
    NumberField(text.value, stringResource(R.string.nutrition_body_mass, if (units.metric) "kg" else "lb"), { value ->
        // Body mass accepts at most three digits.
        text.value = value.filter { it.isDigit() }.take(3)
        // Input that fails to parse leaves the callback uncalled, and blank input does not
        // report null here, unlike an override.
        val targetKg = parseBodyMassField(units, 30..200, text.value)
        if (targetKg != null) latest.value(targetKg)
    })
}

/** An hourly override: blank clears it; [show] turns the stored value into the shown one, [convert] back. */
@Composable
internal fun OverrideField(
    label: String,
    value: Int?,
    onChange: (Int?) -> Unit,
    show: (Int) -> Int,
    convert: (Int) -> Int,
    range: IntRange,
) {
    val text = rememberSaveable(LocalUnits.current.metric) { mutableStateOf(value?.let(show)?.toString() ?: "") }
    val latest = rememberUpdatedState(onChange)
    NumberField(text.value, label, { v ->
        // At most four digits are kept and other characters are dropped, so "1a2345"
        // becomes "1234".
        text.value = v.filter { it.isDigit() }.take(4)
        when {
            // A blank field reports null. Text that fails to parse calls nothing, so the
            // previous value stays.
            text.value.isBlank() -> latest.value(null)
            else -> parseOverrideField(convert, range, text.value)
                ?.let { parsed -> latest.value(parsed) }
        }
    })
}

/** Typed body mass in kg, or lb (1 lb = 0.45359237 kg), as whole kg within [range]; else null. */
internal fun parseBodyMassField(units: UnitFormat, range: IntRange, text: String): Int? =
    text.toIntOrNull()?.let { if (units.metric) it else (it * 0.45359237).roundToInt() }?.takeIf { it in range }

/** A typed override in the shown unit, [convert]ed to the stored one, within [range]; else null. */
internal fun parseOverrideField(convert: (Int) -> Int, range: IntRange, text: String): Int? =
    text.toIntOrNull()?.let(convert)?.takeIf { it in range }

/** The advice figures, two to a row: label, value, hint. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MetricGrid(metrics: List<NutritionMetric>) = FlowRow(
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    maxItemsInEachRow = 2,
) {
    for (metric in metrics) {
        Column(Modifier.weight(1f)) {
            MicroLabel(metric.label)
            Text(metric.value, style = MaterialTheme.typography.titleMedium)
            Small(metric.hint)
        }
    }
}

/** The meal plan: heading, the timed steps, what to take along. */
@Composable
internal fun MealPlan(advice: NutritionAdvice) = Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
    Text(advice.mealHeading, style = MaterialTheme.typography.titleSmall)
    advice.steps.forEach { MealStepRow(it) }
    Small(advice.logistics)
}

/** The advice lines. */
@Composable
internal fun MoreNotes(advice: NutritionAdvice) = Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
    advice.lines.forEach { Text("• $it", style = MaterialTheme.typography.bodyMedium) }
}

/** One meal step; a tap on its head opens or closes its items. */
@Composable
internal fun MealStepRow(step: MealStep) = Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
    @Suppress("UNCHECKED_CAST")
    val expanded = remember(step.id) { MealStepExpansion(0, step, false)() as MutableState<Boolean> }
    Row(
        Modifier.fillMaxWidth().clickable { MealStepExpansion({ open: Boolean -> expanded.value = open }, expanded.value)() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            MicroLabel(step.time)
            Text(step.title, style = MaterialTheme.typography.bodyLarge)
        }
        Text(if (expanded.value) "▴" else "▾")
    }
    if (expanded.value) {
        step.items.forEach { item -> Text("• " + item.text + (item.detail?.let { " – $it" } ?: ""), style = MaterialTheme.typography.bodyMedium) }
        step.note?.let { Small(it) }
    }
}

/** The sources of the advice, each a link; opening may fail, which is ignored. */
@Composable
internal fun Sources(labels: NutritionLabels) = Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
    val handler = LocalUriHandler.current
    for (source in labels.sources) {
        TextButton(onClick = { runCatching { handler.openUri(source.url) } }) {
            Column(Modifier.fillMaxWidth()) {
                Text(source.label)
                Small(source.detail)
            }
        }
    }
    Small(labels.sourcesNote)
}
