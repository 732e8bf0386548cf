/*
 * Emits a run of filter chips for one athlete profile field: kind 0 gives heat days per week, and
 * any other kind gives sex. Each chip's click passes a copy of the profile with that field set to
 * onChange. The chips come without their own container, so the caller's layout arranges them.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import eu.dorrolix.app.R
import eu.dorrolix.app.core.AthleteProfile

class AthleteChipContent(
    val kind: Int,
    val profile: AthleteProfile,
    val onChange: (AthleteProfile) -> Unit,
) {
    @Composable
    operator fun invoke() {
        if (kind == 0) {
            // one chip per possible number of heat days in a week (0 to 7)
            repeat(8) { dayCount ->
                FilterChip(
                    selected = dayCount == profile.heatDaysPerWeek,
                    onClick = { onChange(profile.copy(heatDaysPerWeek = dayCount)) },
                    label = { Text("$dayCount") },
                )
            }
        } else {
            // The first item of each pair is the value stored in profile.sex and the second is its
            // label resource. A stored value outside these three leaves no chip selected.
            listOf(
                "unspecified" to R.string.athlete_sex_unspecified,
                "female" to R.string.athlete_sex_female,
                "male" to R.string.athlete_sex_male,
            ).forEach { (sex, labelRes) ->
                FilterChip(
                    selected = profile.sex == sex,
                    onClick = { onChange(profile.copy(sex = sex)) },
                    label = { Text(stringResource(labelRes)) },
                )
            }
        }
    }
}
