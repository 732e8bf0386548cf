/*
 * Draws a full-width, single-choice segmented row with one segment per theme mode and marks the
 * segment whose mode equals selectedMode. Body 0 opens the row, then builds a body-1 instance with
 * the same modes, selection and callback. It calls that instance with the row scope so body 1 can
 * add the segments. Each click callback is remembered by callback and mode ordinal and calls
 * onSelect with its mode.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.data.ThemeMode

// bodyId 0 builds the segmented row of theme modes, 1 builds one segment per mode inside it.
class ThemeModeSegments(
    @JvmField val modes: List<*>,
    @JvmField val selectedMode: ThemeMode,
    @JvmField val onSelect: Function1<Any?, Any?>,
    @JvmField val bodyId: Int
) {

    /**
     * Only body 1 reads rowScope, and it must be a SingleChoiceSegmentedButtonRowScope. Body 0
     * ignores it.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(rowScope: Any?) {
        val onSelect = this.onSelect
        val selectedMode = this.selectedMode
        val modes = this.modes
        when (this.bodyId) {
            0 -> {
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                    // Here this is the row's scope, which becomes the argument that body 1 casts.
                    ThemeModeSegments(modes, selectedMode, onSelect, 1)(this)
                }
            }
            else -> {
                val scope = rowScope as SingleChoiceSegmentedButtonRowScope
                var index = 0
                // Every item must be a ThemeMode, or the cast fails. An empty list gives an empty
                // row.
                for (item in modes) {
                    val nextIndex = index + 1
                    val themeMode = item as ThemeMode
                    val selected = themeMode == selectedMode
                    // A new onSelect or a different ordinal rebuilds the closure. Otherwise the
                    // same instance survives recomposition.
                    val onClick = remember(onSelect, themeMode.ordinal) { { onSelect(themeMode) } }
                    val onModeClick = onClick as Function0<Unit>
                    // itemShape uses index and modes.size to choose corners. With three modes,
                    // index 0 rounds the start, index 2 rounds the end, and index 1 rounds
                    // neither.
                    scope.SegmentedButton(
                        selected,
                        onModeClick,
                        SegmentedButtonDefaults.itemShape(index, modes.size, RoundedCornerShape(10.dp)),
                        icon = themeSegmentIcon,
                        label = { Text(stringResource(themeMode.labelRes())) },
                    )
                    index = nextIndex
                }
            }
        }
    }
}

/** The theme segments show no icon. */
val themeSegmentIcon: @Composable () -> Unit = {}

/** String resource of a theme mode. */
fun ThemeMode.labelRes(): Int =
    // Same ordinal rule for ThemeMode: 0 light, 1 dark, 2 system.
    when (this) {
        // The when must cover every ThemeMode, so a new enum value needs its own branch here.
        ThemeMode.LIGHT -> R.string.theme_light
        ThemeMode.DARK -> R.string.theme_dark
        ThemeMode.SYSTEM -> R.string.theme_system
    }
