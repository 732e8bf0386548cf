/*
 * Draws one segmented button per language mode inside a single-choice row scope that the caller
 * supplies. The row itself is not created here: the caller's row invokes this as its content. The
 * selection state lives outside, in mode and onSelect.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.data.LanguageMode

/** Content slot for the language [SingleChoiceSegmentedButtonRowScope]: one button per mode. */
class LanguageModeButtonsLambda(
    private val modes: List<LanguageMode>,
    private val mode: LanguageMode,
    private val onSelect: (LanguageMode) -> Unit,
) : @Composable SingleChoiceSegmentedButtonRowScope.() -> Unit {
    @Suppress("NonSkippableComposable")
    @Composable
    override fun SingleChoiceSegmentedButtonRowScope.invoke() {
        // If mode is not in modes, no button shows as selected. A click only reports the choice,
        // so the highlight moves once the caller passes a new mode.
        modes.forEachIndexed { index, m ->
            SegmentedButton(
                selected = m == mode,
                onClick = { onSelect(m) },
                shape = SegmentedButtonDefaults.itemShape(index, modes.size, RoundedCornerShape(10.dp)),
                icon = {},
                label = { Text(stringResource(m.labelRes())) },
            )
        }
    }
}
