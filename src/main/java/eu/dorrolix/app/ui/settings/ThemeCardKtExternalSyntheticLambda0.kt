package eu.dorrolix.app.ui.settings

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SegmentedButtonKt
import androidx.compose.material3.SingleChoiceSegmentedButtonScopeWrapper
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Modifier
import eu.dorrolix.app.data.ThemeMode
import eu.dorrolix.app.ui.plan.PlanScreenKtExternalSyntheticLambda7
import eu.dorrolix.app.ui.plan.RouteCardKtExternalSyntheticLambda10

// classId 0 builds the segmented row of theme modes, 1 builds one segment per mode inside it.
class ThemeCardKtExternalSyntheticLambda0(
    @JvmField val modes: List<*>,
    @JvmField val selectedMode: ThemeMode,
    @JvmField val onSelect: Function1<Any?, Any?>,
    @JvmField val classId: Int
) : Function3<Any?, Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        val unit = Unit
        val onSelect = this.onSelect
        val selectedMode = this.selectedMode
        val modes = this.modes
        when (this.classId) {
            0 -> {
                val composer = o1 as ComposerImpl
                val changed = o2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    SegmentedButtonKt.SingleChoiceSegmentedButtonRow_uFdPcIQ(
                        SizeKt.fillMaxWidth(Modifier, 1.0f),
                        0.0f,
                        Thread_jvmKt.rememberComposableLambda(1340697598, ThemeCardKtExternalSyntheticLambda0(modes, selectedMode, onSelect, 1), composer),
                        composer,
                        390
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val scope = o as SingleChoiceSegmentedButtonScopeWrapper
                val composer = o1 as ComposerImpl
                val changed = o2 as Int
                // If bits 1 and 2 of changed are unset, they are derived from scope: 4 when scope
                // changed, 2 when it did not.
                val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(scope)) 4 else 2) else changed
                // Skips when bit 0 is clear and the masked dirty bits equal 18.
                if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
                    var index = 0
                    for (item in modes) {
                        val nextIndex = index + 1
                        // Every element of modes must be a ThemeMode, or this cast throws.
                        val themeMode = item as ThemeMode
                        // Only segments equal to selectedMode are shown as selected. If none
                        // match, no segment is selected.
                        val selected = themeMode == selectedMode
                        // The click lambda is keyed on onSelect and the mode ordinal, and it is
                        // recreated when either changes.
                        val invalid = composer.changed(onSelect) or composer.changed(themeMode.ordinal)
                        var onClick = composer.rememberedValue()
                        if (invalid || onClick == Composer.Empty) {
                            onClick = RouteCardKtExternalSyntheticLambda10(7, onSelect, themeMode)
                            composer.updateRememberedValue(onClick)
                        }
                        val onModeClick = onClick as Function0<Unit>
                        val borderWidth = SegmentedButtonDefaults.BorderWidth
                        SegmentedButtonKt.SegmentedButton(
                            scope,
                            selected,
                            onModeClick,
                            SegmentedButtonDefaults.itemShape(index, modes.size, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(10f), composer),
                            null,
                            false,
                            null,
                            null,
                            null,
                            ThemeCardKt.themeSegmentIcon,
                            Thread_jvmKt.rememberComposableLambda(1571811301, PlanScreenKtExternalSyntheticLambda7(14, themeMode), composer),
                            composer,
                            dirty and 0xe,
                            504
                        )
                        index = nextIndex
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
