/*
 * Draws sportLabel.label with Material3 Text through a composer, choosing the font weight by
 * bodyId. Each branch first asks the composer whether to run its body; when the answer is no, it
 * skips to the end of its group instead of emitting text, which keeps the composer's group
 * structure in step.
 */
package eu.dorrolix.app.ui.diary

import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.text.font.FontWeight

import eu.dorrolix.app.core.SportLabel

import kotlin.jvm.functions.Function2

/**
 * Renders a sport label as text. bodyId picks the style: 1 uses semi-bold, while 0 and any other
 * value use the default style.
 */
class DiarySportLabelText(
    val sportLabel: SportLabel,
    val bodyId: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(
        p1: ComposerImpl,
        p2: Int,
    ) {
        // Branch 0 and the else branch carry the same argument list, so any change to the default
        // rendering must be made in both.
        when (bodyId) {
            0 -> {
                // The first argument is true unless the low two bits of p2 equal 2: p2 = 2 or 6
                // gives false, while p2 = 0, 1 or 3 gives true; p2 and 1 is passed as the second
                // argument.
                if (p1.shouldExecute((p2 and 3) != 2, p2 and 1)) {
                    TextKt.Text_Nvy7gAk(
                        sportLabel.label,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        p1,
                        0,
                        0,
                        262142,
                    )
                } else {
                    // Nothing is emitted in this case, so the composer moves past the group the
                    // text would have occupied.
                    p1.skipToGroupEnd()
                }
            }
            1 -> {
                // Semi-bold variant
                if (p1.shouldExecute((p2 and 3) != 2, p2 and 1)) {
                    // Apart from FontWeight.SemiBold in the weight slot, this call differs from
                    // the default one only in the trailing int arguments.
                    TextKt.Text_Nvy7gAk(
                        sportLabel.label,
                        null,
                        0L,
                        0L,
                        FontWeight.SemiBold,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        p1,
                        1572864,
                        0,
                        262078,
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }
            else -> {
                // Fallback for every bodyId other than 0 and 1, for example 2 or -1.
                if (p1.shouldExecute((p2 and 3) != 2, p2 and 1)) {
                    TextKt.Text_Nvy7gAk(
                        sportLabel.label,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        p1,
                        0,
                        0,
                        262142,
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }
        }
    }
}
