package eu.dorrolix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R

// bodyId 0 builds the consent section content, 1 builds the scroll modifier of a text field.
class ConsentSectionContent {
    @JvmField val bodyId: Int
    @JvmField val first: Any
    @JvmField val enabled: Boolean
    @JvmField val second: Any

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // The branch 1 body (bodyId 1, the text field scroll modifier) is in the block below.
        when (this.bodyId) {
            0 -> {
                val onRevoke = this.first as Function0<Unit>
                val onAccept = this.second as Function0<Unit>
                val enabled = this.enabled
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each case has its own replace-group key, so toggling enabled replaces the
                    // content instead of reusing it. True shows the accepted text with a revoke
                    // button; false shows the open text with an accept button.
                    if (enabled) {
                        Text(stringResource(R.string.settings_consent_accepted))
                        OutlinedButton(onRevoke) { consentRevokeLabel() }
                    } else {
                        Text(stringResource(R.string.settings_consent_open))
                        Button(onAccept) { consentAcknowledgeLabel() }
                    }
                }
            }
        }
    }

    /**
     * This is the branch 0 constructor. first holds the revoke callback and second the accept
     * callback, so swapping the arguments swaps the buttons.
     */
    constructor(enabled: Boolean, onRevoke: Function0<Unit>, onAccept: Function0<Unit>) {
        this.bodyId = 0
        this.enabled = enabled
        this.first = onRevoke
        this.second = onAccept
    }
}

/** Label of the revoke button. */
@Composable
fun consentRevokeLabel() = SettingsTextContent(7)()

/** Label of the accept button. */
@Composable
fun consentAcknowledgeLabel() = SettingsTextContent(8)()

/* Copy of Compose foundation's Modifier.textFieldScrollable (TextFieldScroll.kt); the library serves it.
import androidx.compose.foundation.gestures.DefaultScrollableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableKt
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.text.`TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.material3.`DateInputKt$$ExternalSyntheticLambda4`
import androidx.compose.material3.`TextKt$$ExternalSyntheticLambda2`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.LayoutDirection

    /**
     * This is the branch 1 constructor. The scroller position goes in first and the interaction
     * source in second, and invoke casts them back by bodyId.
     */
    constructor(position: TextFieldScrollerPosition, enabled: Boolean, interactionSource: MutableInteractionSourceImpl) {
        this.bodyId = 1
        this.first = position
        this.enabled = enabled
        this.second = interactionSource
    }

            else -> {
                val position = this.first as TextFieldScrollerPosition
                val interactionSource = this.second as MutableInteractionSourceImpl
                val composer = o1 as ComposerImpl
                composer.startReplaceGroup(-2137546592)
                val layoutDirection = composer.consume(CompositionLocalsKt.LocalLayoutDirection)
                val isRtl = layoutDirection == LayoutDirection.Rtl
                // Vertical fields always reverse, and horizontal fields reverse only in
                // left-to-right layout. For example, a horizontal field under RTL scrolls forward.
                val reverseDirection = position.orientation == Orientation.Vertical || !isRtl
                val positionChanged = composer.changed(position)
                var onScroll = composer.rememberedValue()
                val empty = Composer.Empty
                // The scroll callback is rebuilt only when position changes. rememberUpdatedState
                // lets the scrollable state, which is created once, always call the latest
                // callback.
                if (positionChanged || onScroll == empty) {
                    onScroll = `TextKt$$ExternalSyntheticLambda2`(17, position)
                    composer.updateRememberedValue(onScroll)
                }
                val latestOnScroll = Updater.rememberUpdatedState(onScroll as Function1<Any?, Any?>, composer)
                var remembered = composer.rememberedValue()
                // The DefaultScrollableState is created once for this slot and kept even when
                // position changes.
                if (remembered == empty) {
                    val delta = `DateInputKt$$ExternalSyntheticLambda4`(latestOnScroll, 1)
                    val defaultScrollableState = DefaultScrollableState(delta)
                    composer.updateRememberedValue(defaultScrollableState)
                    remembered = defaultScrollableState
                }
                val scrollableState = remembered as ScrollableState
                // The wrapped state is rebuilt whenever the scrollable state or position changes.
                val invalid = composer.changed(scrollableState) or composer.changed(position)
                var wrapped = composer.rememberedValue()
                if (invalid || wrapped == empty) {
                    wrapped = `TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`(scrollableState, position)
                    composer.updateRememberedValue(wrapped)
                }
                val scrollable = ScrollableKt.`scrollable$default`(
                    wrapped as `TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`,
                    position.orientation,
                    this.enabled && position.maximum != 0.0f,
                    reverseDirection,
                    interactionSource
                )
                // This must close the replace group opened above before the modifier is returned.
                composer.end(false)
                return scrollable
            }
*/
