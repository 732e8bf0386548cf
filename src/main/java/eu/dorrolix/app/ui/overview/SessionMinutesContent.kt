/*
 * Shows one session duration as a localized minutes string, in bold when it equals the selected
 * duration.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import eu.dorrolix.app.R

internal class SessionMinutesContent(
    private val minutes: Int,
    private val selected: Int,
) {
    @Composable
    operator fun invoke() {
        // With minutes 15 and selected 15 the label is bold, and with selected 20 it has normal
        // weight.
        Text(stringResource(R.string.session_minutes, minutes), fontWeight = fontWeight)
    }

    // The currently selected duration is shown in bold
    private val fontWeight: FontWeight?
        get() = if (minutes == selected) FontWeight.Bold else FontWeight.Normal
}
