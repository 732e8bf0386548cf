/*
 * Emits toggle chips for one collection of a time profile: kind 0 for time blocks, 1 for weekdays,
 * and any other kind for sports. The options come from labels. A chip is selected when its id is
 * in the matching collection of the profile. A click passes a profile copy with that id removed if
 * it was present, or added if it was not. Nothing is held locally, so a chip flips only after the
 * caller feeds the new profile back.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.TimeProfile

class TimeProfileChips(
    val labels: Labels,
    val profile: TimeProfile,
    val onChange: (TimeProfile) -> Unit,
    val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> labels.settings.timeBlocks.forEach { block ->
                val selected = block.id in profile.blocks
                // The click uses the selected value captured when the chip was composed. For
                // example, with blocks holding a, a tap on b adds b and a tap on a removes a.
                FilterChip(
                    selected = selected,
                    onClick = {
                        onChange(
                            profile.copy(
                                blocks = if (selected) profile.blocks - block.id else profile.blocks + block.id,
                            ),
                        )
                    },
                    label = { Text(block.label) },
                )
            }
            1 -> labels.settings.weekdays.forEach { weekday ->
                val selected = weekday.id in profile.weekdays
                // Same add-or-remove toggle as the block chips, applied to weekdays.
                FilterChip(
                    selected = selected,
                    onClick = {
                        onChange(
                            profile.copy(
                                weekdays = if (selected) profile.weekdays - weekday.id else profile.weekdays + weekday.id,
                            ),
                        )
                    },
                    label = { Text(weekday.label) },
                    modifier = Modifier.semantics(mergeDescendants = false) {
                        // Each weekday chip carries its id as a test tag, so tests can find a chip
                        // by weekday id; the block and sport chips get no tag.
                        testTag = weekday.id.toString()
                    },
                )
            }
            else -> labels.sports.forEach { sport ->
                val selected = sport.id in profile.sports
                // Same toggle again, applied to sports.
                FilterChip(
                    selected = selected,
                    onClick = {
                        onChange(
                            profile.copy(
                                sports = if (selected) profile.sports - sport.id else profile.sports + sport.id,
                            ),
                        )
                    },
                    label = { Text(sport.label) },
                )
            }
        }
    }
}
