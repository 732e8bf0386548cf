/*
 * Stacks a day label, a large clock and a coloured figure line in one column. The best-time panel
 * uses it both for a selected session, passing a single clock time, and for a window, passing a
 * start–end range with its average.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.ui.theme.MicroLabel

// Day as eyebrow, then the clock, then the label in the rating's signal colour
// with tabular figures.
@Composable
fun BigTime(day: String, clock: String, label: String, color: Color) {
    Column {
        MicroLabel(day)
        Spacer(Modifier.height(9.dp))
        // The clock always uses onBackground, so the rating colour appears only on the label line
        // below it.
        Text(
            text = clock,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineLarge,
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = label,
            color = color,
            style = MaterialTheme.typography.labelMedium.copy(
            fontFeatureSettings = "tnum",
        )
        )
    }
}
