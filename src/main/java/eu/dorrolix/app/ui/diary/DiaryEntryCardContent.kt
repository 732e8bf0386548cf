/*
 * Builds the diary entry form as a composable that is called like a function: a date button, sport
 * chips, duration and WBGT fields, intensity segments, a note field, a save button and a status
 * line. Every editable value lives in a MutableState holder owned by the caller, so the form
 * writes straight into that state and reads it back on the next recomposition. The parsed values
 * durationMinutes and wbgt arrive separately from their text holders, and the form never parses
 * text itself. Saving runs through a remembered DiarySubmitAction built from onSave and those
 * holders.
 */
package eu.dorrolix.app.ui.diary

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import eu.dorrolix.app.R
import eu.dorrolix.app.core.Choice
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.SegmentSwitch

class DiaryEntryCardContent(
    val lead: String,
    val expanded: MutableState<Boolean>,
    val labels: Labels,
    val title: MutableState<String>,
    val durationMinutes: Int?,
    val onSave: (String, String, Int, Int, Double?, String) -> Unit,
    val entryDate: MutableState<String>,
    val selectedSportId: MutableState<String>,
    val intensity: MutableIntState,
    val wbgt: Double?,
    val saved: MutableState<Boolean>,
    val durationState: MutableState<String>,
    val wbgtText: MutableState<String>,
    val format: UnitFormat,
) {
    @Composable
    operator fun invoke() {
        val top = Alignment.Top
        val start = Alignment.Start
        // Outer column of the card
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = start) {
            Heading(stringResource(R.string.entry_title))
            Muted(stringResource(R.string.entry_lead, lead))
            // The date button opens the date picker.
            // The click handler is rebuilt only when the expanded holder changes or nothing has
            // been remembered yet (Composer.Empty). Otherwise the stored instance is reused.
            OutlinedButton({ expanded.value = true }) {
                // entryDate holds a string that shortDate() formats for the button text; the click
                // only sets expanded to true, and nothing in this form sets it back to false.
                Text(stringResource(R.string.entry_date, entryDate.value.shortDate()))
            }
            // Sport selection column
            val sectionSpacing = 6f
            Column(verticalArrangement = Arrangement.spacedBy(sectionSpacing.dp), horizontalAlignment = start) {
                MicroLabel(stringResource(R.string.entry_sport))
                // The scroll state is remembered, so the scroll position survives recomposition.
                // Horizontally scrolling chip row
                val chipSpacing = 8f
                // The chips sit on one row that scrolls sideways instead of wrapping, so a long
                // sports list stays one line high.
                Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(chipSpacing.dp), top) {
                    val sports = labels.sports
                    val size = sports.size
                    var index = 0
                    // Index loop over labels.sports: a chip is selected when its id equals
                    // selectedSportId, so two sports sharing an id would both show as selected,
                    // and an id missing from the list leaves no chip selected.
                    while (index < size) {
                        val sportChoice = sports[index]
                        index++
                        val selected = sportChoice.id == selectedSportId.value
                        FilterChip(selected, { selectedSportId.value = sportChoice.id }, { Text(sportChoice.label) })
                    }
                }
            }
            // Row with the two numeric fields
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = top) {
                val durationValue = durationState.value
                // The error flag follows the parsed durationMinutes passed in, not the text being
                // edited, so the field's error state only changes once the caller supplies a new
                // durationMinutes.
                val state = durationMinutes == null
                // Both fields take weight 1 with fill, so they split the row width equally.
                val durationWeight = Modifier.weight(1.0f, true)
                OutlinedTextField(
                    durationValue,
                    { durationState.value = it },
                    durationWeight,
                    label = { Text(stringResource(R.string.entry_duration)) },
                    isError = state,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                val wbgtValue = wbgtText.value
                val wbgtWeight = Modifier.weight(1.0f, true)
                OutlinedTextField(
                    wbgtValue,
                    { wbgtText.value = it },
                    wbgtWeight,
                    // The label of DiaryUnitLabel kind 0 (that file also holds the plan's mass label).
                    label = { Text(stringResource(R.string.entry_wbgt, format.tempUnit), maxLines = 1) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
            }
            Small(stringResource(R.string.entry_wbgt_note))
            // Find the choice matching the current intensity
            val choiceIterator = labels.diary.intensity.iterator()
            var selectedChoice: Choice? = null
            // Stops at the first choice whose id equals the intensity as text; for example,
            // intensity 2 matches id "2" but not "02". An empty list or no match leaves
            // selectedChoice null and the label empty.
            do {
                if (!choiceIterator.hasNext()) {
                    break
                }
                val choice = choiceIterator.next()
                val matches = choice.id == intensity.intValue.toString()
                if (matches) {
                    selectedChoice = choice
                }
            } while (!matches)
            val intensityLabel = selectedChoice?.label ?: ""
            // Intensity column
            Column(verticalArrangement = Arrangement.spacedBy(sectionSpacing.dp), horizontalAlignment = start) {
                MicroLabel(stringResource(R.string.entry_intensity, intensityLabel))
                // Full-width segmented row; its segments are built from labels and intensity.
                // A choice whose id is not an integer is stored as 0, so none.
                val choices = labels.diary.intensity
                // When there is no match, indexOf(null) returns -1 as the selected index.
                SegmentSwitch(
                    choices.map { it.label },
                    choices.indexOf(selectedChoice),
                    { intensity.intValue = choices[it].id.toIntOrNull() ?: 0 },
                    Modifier.fillMaxWidth(),
                )
            }
            val titleValue = title.value
            val fullWidth = Modifier.fillMaxWidth()
            OutlinedTextField(
                titleValue,
                { title.value = it },
                fullWidth,
                label = { Text(stringResource(R.string.entry_note)) },
            )
            // Saving requires a duration
            val canSave = durationMinutes != null
            // Keyed on the holders by identity and on durationMinutes and wbgt by value, so a new
            // action is built whenever the parsed duration or WBGT changes; durationState and
            // wbgtText are not handed over, only their parsed values.
            val saveEntry = remember(onSave, entryDate, selectedSportId, durationMinutes, intensity, wbgt, title, saved) {
                DiarySubmitAction(
                    onSave,
                    durationMinutes,
                    wbgt,
                    entryDate,
                    selectedSportId,
                    intensity,
                    title,
                    saved,
                )
            }
            // Enabled only while durationMinutes is non-null.
            // An intensity is needed too; without one the entry would be stored with intensity 1.
            Button(saveEntry, enabled = canSave && intensity.intValue > 0) { Text(stringResource(R.string.entry_save)) }
            // A missing duration takes precedence over a missing intensity and the saved message.
            if (durationMinutes == null) {
                Text(stringResource(R.string.entry_needs_duration), color = MaterialTheme.colorScheme.error)
            } else if (intensity.intValue == 0) {
                // Only an intensity of exactly 0 gets this message; a negative intensity, for
                // example -1 from a choice id "-1", also disables the button but shows no message
                // here.
                Text(stringResource(R.string.entry_needs_intensity), color = MaterialTheme.colorScheme.error)
            } else if (saved.value) {
                // The saved message appears only when both checks above pass; saved is also one of
                // the holders given to DiarySubmitAction.
                Text(stringResource(R.string.entry_saved), color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
