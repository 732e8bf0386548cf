package eu.dorrolix.app.ui.diary

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import eu.dorrolix.app.R
import eu.dorrolix.app.core.AthleteProfile
import eu.dorrolix.app.core.Diary
import eu.dorrolix.app.core.NutritionAdvice
import eu.dorrolix.app.core.NutritionLabels
import eu.dorrolix.app.core.NutritionSettings
import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.core.SettingsLabels
import eu.dorrolix.app.core.Sex
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.plan.MealPlan
import eu.dorrolix.app.ui.plan.MetricGrid
import eu.dorrolix.app.ui.plan.MoreNotes
import eu.dorrolix.app.ui.plan.SectionHeading
import eu.dorrolix.app.ui.plan.SettingsForm
import eu.dorrolix.app.ui.plan.Sources
import eu.dorrolix.app.ui.plan.Muted as PlanMuted
import eu.dorrolix.app.ui.plan.Small as PlanSmall
import eu.dorrolix.app.ui.settings.NumberField
import eu.dorrolix.app.ui.settings.Muted as SettingsMuted
import eu.dorrolix.app.ui.settings.Small as SettingsSmall
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.SignalColors

import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DiarySection(
    diary: Diary,
    fmt: UnitFormat,
    scheme: SignalColors,
    onDelete: (Long) -> Unit,
    sportLabels: LinkedHashMap<String, String>,
    intensityLabels: LinkedHashMap<String, String>
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The heading switches to the "last entries" title once there are more than ten sessions,
        // matching the take(10) below.
        Heading(
            stringResource(
                if (diary.sessions.size > 10) R.string.entries_title_last else R.string.entries_title
            )
        )

        val stats = diary.stats
        if (stats != null) {
            // The plural form is chosen by stats.count. Total minutes become whole hours with
            // Math.round, so 150 min gives 3 h and 140 min gives 2 h.
            Muted(
                pluralStringResource(
                    R.plurals.entries_stats, stats.count,
                    stats.count,
                    Math.round(stats.totalMin / 60.0).toInt(),
                    fmt.temp(stats.avgWbgt, 1),
                    "%.1f".format(Locale.ROOT, stats.avgIntensity)
                )
            )
        }

        // The placeholder depends only on the session list. The stats line above is driven
        // separately by whether stats is null.
        if (diary.sessions.isEmpty()) {
            Muted(stringResource(R.string.entries_empty))
        }

        // Only the ten most recent sessions are listed.
        diary.sessions.take(10).forEach { e ->
            HorizontalDivider()

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Heat marker of the session
                Box(
                    Modifier
                        .width(10.dp)
                        .height(10.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(scheme.ofHeat(e.heat))
                )

                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(
                        stringResource(
                            R.string.entries_line,
                            shortDate(e.date),
                            sportLabels[e.sport] ?: e.sport, e.durationMin
                        ),
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Small(
                        stringResource(
                            R.string.entries_detail,
                            intensityLabels[e.intensity.toString()] ?: e.intensity.toString(),
                            fmt.temp(e.wbgt, 1), e.score
                        )
                    )
                    e.note?.let { Small(it) }
                }
                // Deletion is by session id, not by list position, so it stays correct after the
                // list changes.
                IconButton(onClick = { onDelete(e.id) }) {
                    Icon(
                        Icons.Default.Delete,
                        stringResource(R.string.entry_delete),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NutritionSection(
    nutritionSettings: NutritionSettings,
    onChange: (NutritionSettings) -> Unit,
    advice: NutritionAdvice?,
    labels: NutritionLabels?,
    settingsOpen: MutableState<Boolean>,
    sourcesOpen: MutableState<Boolean>
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) { SectionHeading(stringResource(R.string.nutrition_title)) }
            // "Onboarding again" turns nutrition off, which brings back the lead text and the
            // setup button below.
            if (nutritionSettings.enabled) {
                TextButton(onClick = { onChange(nutritionSettings.copy(enabled = false)) }) {
                    Text(stringResource(R.string.nutrition_onboarding_again))
                }
            }
        }

        if (!nutritionSettings.enabled) {
            PlanMuted(stringResource(R.string.nutrition_lead))
            Button(onClick = { onChange(nutritionSettings.copy(enabled = true)) }) {
                Text(stringResource(R.string.nutrition_setup))
            }
        } else if (advice != null) {
            PlanSmall(advice.intro)
            MetricGrid(advice.metrics)
            advice.overriddenNote?.let { PlanSmall(it) }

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
            PlanSmall(advice.disclaimer)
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
            // An open toggle shows nothing until labels are available.
            if (settingsOpen.value && labels != null) SettingsForm(nutritionSettings, labels, onChange)
            if (sourcesOpen.value && labels != null) Sources(labels)
        }
    }
}

@Composable
fun BackupSection(
    scope: CoroutineScope,
    model: OverviewViewModel,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    message: MutableState<Int?>,
    pendingExport: MutableState<String?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            stringResource(R.string.backup_lead),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Button(onClick = {
            scope.launch {
                // The backup text is stored before the document picker opens, so the export result
                // can write it. An earlier status message is cleared first.
                pendingExport.value = model.exportBackup()
                message.value = null
                // The argument is the file name suggested to the create-document picker.
                exportLauncher.launch("heat-diary.json")
            }
        }) {
            Text(stringResource(R.string.backup_export))
        }
        // Plain text is accepted as well as JSON, so backups saved with a text type can still be
        // picked.
        OutlinedButton(onClick = { importLauncher.launch(arrayOf("application/json", "text/plain")) }) {
            Text(stringResource(R.string.backup_import))
        }
        // message holds a string resource id; null hides the line.
        message.value?.let {
            Text(
                stringResource(it),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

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
        // The whole row is the toggle and carries the switch role. The Switch gets a null
        // onCheckedChange so each tap is handled once, by the row.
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
            Switch(
                checked = profile.enabled,
                onCheckedChange = null,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .semantics { contentDescription = effectLine })
        }
        // With the profile disabled, only the lead and switch are shown and the rest of the column
        // is skipped.
        if (!profile.enabled) return@Column

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The profile always holds kilograms. toShown and fromShown convert for display and
            // input in the chosen unit system.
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
            // As with mass, the profile always holds centimetres and the converters handle inches.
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
            // Age is edited as a number field and rounded back to whole years, e.g. 34.6 becomes
            // 35.
            NumberField(
                stringResource(R.string.athlete_age),
                profile.ageYears.toDouble(), labels.ageMin..labels.ageMax,
                Modifier.weight(1f)
            ) { onChange(profile.copy(ageYears = it.roundToInt())) }
            // allowNull lets the field be left empty, which stores null body fat.
            NumberField(
                stringResource(R.string.athlete_body_fat),
                profile.bodyFatPct,
                labels.bodyFatMin..labels.bodyFatMax,
                Modifier.weight(1f), allowNull = true
            )
            { onChange(profile.copy(bodyFatPct = it)) }
        }
        // The clear button appears only while a body-fat value is set.
        if (profile.bodyFatPct != null)
            TextButton(onClick = { onChange(profile.copy(bodyFatPct = null)) }) {
                Text(stringResource(R.string.athlete_body_fat_clear))
            }

        Text(stringResource(R.string.athlete_heat_days, profile.heatDaysPerWeek),
            style = MaterialTheme.typography.labelLarge
        )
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
            Sex.entries.forEach { mode ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(profile.sex == mode,
                        { onChange(profile.copy(sex = mode)) })
                    // The enum name is shown as is, not as a localized label.
                    Text(mode.name)
                }
            }
        }

        HorizontalDivider()
        val effect = scoreSettings.athleteEffect
        Text(
            stringResource(
                R.string.athlete_effect, fmt.deltaSigned(effect.comfortDeltaK)
            ),
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyLarge
        )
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
