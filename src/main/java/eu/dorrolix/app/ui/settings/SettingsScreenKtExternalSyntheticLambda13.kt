package eu.dorrolix.app.ui.settings

import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.geometry.RectKt

// Button content that shows the text of a string resource.
class SettingsScreenKtExternalSyntheticLambda13(@JvmField val textResId: Int) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as ComposerImpl
        val changed = o2 as Int
        // Skips when bit 0 is clear and the masked bits equal 16. The string is looked up again
        // from resources on every run.
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            TextKt.Text_Nvy7gAk(RectKt.stringResource(this.textResId, composer), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
