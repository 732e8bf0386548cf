package eu.dorrolix.app.ui.overview

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import eu.dorrolix.app.R

/**
 * One duration in the menu: minutes is compared with selected each time the content runs.
 */
@Composable
internal fun SessionMinutesContent(
    minutes: Int,
    selected: Int,
) {
    // The currently selected duration is shown in bold
    val fontWeight = if (minutes == selected) FontWeight.Bold else FontWeight.Normal
    Text(stringResource(R.string.session_minutes, minutes), fontWeight = fontWeight)
}
