package eu.dorrolix.app.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.data.ThemeMode

// The segmented row of theme modes, one segment per mode inside it.
@Composable
fun ThemeCard(modes: List<ThemeMode>, selectedMode: ThemeMode, onSelect: (ThemeMode) -> Unit) =
    SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
        modes.forEachIndexed { index, themeMode ->
            // Only segments equal to selectedMode are shown as selected. If none
            // match, no segment is selected.
            val selected = themeMode == selectedMode
            SegmentedButton(
                selected,
                { onSelect(themeMode) },
                SegmentedButtonDefaults.itemShape(index, modes.size, RoundedCornerShape(10.dp)),
                icon = themeSegmentIcon,
                label = { Text(stringResource(themeMode.labelRes())) },
            )
        }
    }

/** The theme segments show no icon. */
val themeSegmentIcon: @Composable () -> Unit = {}

/** String resource of a theme mode. */
fun ThemeMode.labelRes(): Int =
    // Same ordinal rule for ThemeMode: 0 light, 1 dark, 2 system.
    when (this) {
        ThemeMode.LIGHT -> R.string.theme_light
        ThemeMode.DARK -> R.string.theme_dark
        ThemeMode.SYSTEM -> R.string.theme_system
    }
