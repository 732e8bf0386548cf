package eu.dorrolix.app.ui.diary

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import eu.dorrolix.app.R
import eu.dorrolix.app.ui.UnitFormat

/**
 * Renders a unit label depending on the current [format]: the WBGT temperature unit
 * for [kind] 0, otherwise the mass unit.
 */
fun DiaryUnitLabel(
    format: UnitFormat,
    kind: Int,
): @Composable () -> Unit = {
    if (kind == 0) {
        // Only this degree label is limited to one line. Any kind other than 0 falls through to
        // the kg or lb branch.
        Text(
            text = stringResource(R.string.entry_wbgt, if (format.metric) "\u00b0C" else "\u00b0F"),
            maxLines = 1,
        )
    } else {
        Text(
            text = stringResource(R.string.nutrition_mass, if (format.metric) "kg" else "lb"),
        )
    }
}
