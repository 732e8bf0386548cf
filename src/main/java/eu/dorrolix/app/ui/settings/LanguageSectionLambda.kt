/*
 * Renders the language section as a full-width single-choice row with one button per mode, then a
 * small note. A button is highlighted when its mode equals mode, and a click only calls onSelect.
 * labelRes maps each mode to its button text.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.data.LanguageMode

/**
 * Content of the language section: one segmented button per [LanguageMode]
 * that passes its mode to [onSelect] on click, followed by a note.
 *
 */
class LanguageSectionLambda(
    private val modes: List<LanguageMode>,
    private val mode: LanguageMode,
    private val onSelect: (LanguageMode) -> Unit,
) {
    /**
     * Being an operator, an instance is called like a function, for example section(), from a
     * composable.
     */
    @Suppress("NonSkippableComposable")
    @Composable
    operator fun invoke() {
        SingleChoiceSegmentedButtonRow(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // itemShape uses index and modes.size to round only the outer ends of the first and
            // last buttons. With a single mode, its button keeps the whole rounded shape.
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
        Text(
            stringResource(R.string.language_note),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** String resource of a language mode. */
fun LanguageMode.labelRes(): Int =
    // The mapping follows declaration order: 0 is German, 1 English, 2 system.
    when (this) {
        // The when has no else branch, so adding a LanguageMode constant breaks compilation until
        // it gets a label here.
        LanguageMode.DE -> R.string.language_de
        LanguageMode.EN -> R.string.language_en
        LanguageMode.SYSTEM -> R.string.language_system
    }
