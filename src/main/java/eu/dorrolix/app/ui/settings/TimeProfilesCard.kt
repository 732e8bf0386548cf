package eu.dorrolix.app.ui.settings

import eu.dorrolix.app.ui.diary.Muted
import eu.dorrolix.app.ui.diary.Small
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.core.TimeProfile
import eu.dorrolix.app.core.TimeProfileSet
import eu.dorrolix.app.ui.theme.MicroLabel
import java.util.UUID

/**
 * Time-profile card: one editor per profile (at most 8), an add button and the choice of the
 * fallback profile. Changes go out as the whole [ScoreSettings] with the new set.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TimeProfilesCard(settings: ScoreSettings, labels: Labels, onScoreChange: (ScoreSettings) -> Unit) {
    val profileSet = settings.timeProfiles
    val newLabel = stringResource(R.string.times_new_name)
    val onChange: (TimeProfileSet) -> Unit = { onScoreChange(settings.copy(timeProfiles = it)) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Muted(stringResource(R.string.times_lead))
        val profiles = profileSet.profiles
        for (profile in profiles) {
            HorizontalDivider()
            TimeProfileEditor(
                profile,
                profile.id == settings.activeTimeProfileId,
                profiles.size > 1,
                labels,
                { updated -> onChange(profileSet.addOrReplace(updated, false)) },
                TimeProfileSetAction(profileSet, onChange, profile),
            )
        }
        HorizontalDivider()
        // The add button disappears once 8 profiles exist, so this screen never adds a
        // ninth.
        if (profiles.size < 8) {
            OutlinedButton(onClick = { onChange(profileSet.withNewProfile(newLabel)) }) {
                Text("+ " + stringResource(R.string.times_add))
            }
        }
        MicroLabel(stringResource(R.string.times_fallback))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FallbackProfileOptions(profileSet, onChange)
        }
    }
}

/**
 * One profile: its name, whether it limits training to chosen time blocks, its weekdays and
 * sports. [isDefault] marks the profile that applies today; delete is offered when [canDelete].
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TimeProfileEditor(
    profile: TimeProfile,
    isDefault: Boolean,
    canDelete: Boolean,
    labels: Labels,
    onChange: (TimeProfile) -> Unit,
    onDelete: (() -> Unit)?,
) = Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    val nameText = rememberSaveable(profile.id) { mutableStateOf(profile.name) }
    val lastKey = rememberSaveable(profile.id) { mutableStateOf(profile.name) }
    // A name changed elsewhere (a restored backup) replaces the typed text.
    LaunchedEffect(profile.name) { syncNames(profile, nameText, lastKey, profile.name) }
    OutlinedTextField(
        nameText.value,
        { text ->
            nameText.value = text
            if (text.isNotBlank()) onChange(profile.copy(name = text.trim()))
        },
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.times_name)) },
        singleLine = true,
    )
    if (isDefault) Small(stringResource(R.string.times_active))
    Row(
        Modifier.fillMaxWidth().toggleable(profile.restrict, role = Role.Switch, onValueChange = { onChange(profile.copy(restrict = it)) }),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.times_restrict), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = profile.restrict, onCheckedChange = null)
    }
    // The blocks only apply while the profile limits the times.
    if (profile.restrict) FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { TimeProfileChips(labels, profile, onChange, 0)() }
    MicroLabel(stringResource(R.string.times_weekdays))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { TimeProfileChips(labels, profile, onChange, 1)() }
    MicroLabel(stringResource(R.string.times_sports))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { TimeProfileChips(labels, profile, onChange, 2)() }
    if (canDelete && onDelete != null) TextButton(onDelete) { Text(stringResource(R.string.times_delete)) }
}

/** One chip per profile; a tap makes that profile the fallback ([TimeProfileSetAction] kind 1). */
@Composable
fun FallbackProfileOptions(profileSet: TimeProfileSet, onSelect: (TimeProfileSet) -> Unit) {
    for (profile: TimeProfile in profileSet.profiles) {
        // The chip marked as selected is the set's fallbackId, not a separate
        // current choice. If profile ids repeat, more than one chip is marked.
        val selected = profile.id == profileSet.fallbackId
        FilterChip(selected, TimeProfileSetAction(onSelect, profileSet, profile), { Text(profile.name) })
    }
}

/** The set with [p] in place of the profile of the same id, or appended; [asFallback] also makes it the fallback. */
fun TimeProfileSet.addOrReplace(p: TimeProfile, asFallback: Boolean): TimeProfileSet = TimeProfileSet(
    if (profiles.any { it.id == p.id }) profiles.map { if (it.id == p.id) p else it } else profiles + p,
    if (asFallback) p.id else fallbackId,
)

/** The set with a new profile named [label]: every weekday, no time limit, no sport yet. */
fun TimeProfileSet.withNewProfile(label: String): TimeProfileSet =
    addOrReplace(TimeProfile(UUID.randomUUID().toString(), label, false, emptyList(), (1..7).toList(), emptyList()), false)

private fun syncNames(
    profile: TimeProfile,
    nameText: MutableState<String>,
    lastKey: MutableState<String>,
    key: String,
) {
    // Comparing trimmed text leaves "Run " alone when the name is "Run". lastKey changes only on
    // overwrite, so this check repeats until it fires.
    if (lastKey.value != key && profile.name != nameText.value.trim()) {
        nameText.value = profile.name
        lastKey.value = key
    }
}
