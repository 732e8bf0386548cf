package eu.dorrolix.app.ui.settings

import androidx.compose.foundation.gestures.DefaultScrollableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableKt
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.text.`TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.material3.CardKt
import androidx.compose.material3.`DateInputKt$$ExternalSyntheticLambda4`
import androidx.compose.material3.TextKt
import androidx.compose.material3.`TextKt$$ExternalSyntheticLambda2`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.LayoutDirection
import eu.dorrolix.app.R

// classId 0 builds the consent section content, 1 builds the scroll modifier of a text field.
class SettingsScreenKtExternalSyntheticLambda3 : Function3<Any?, Any?, Any?, Any?> {
    @JvmField val classId: Int
    @JvmField val first: Any
    @JvmField val enabled: Boolean
    @JvmField val second: Any

    /**
     * This is the branch 1 constructor. The scroller position goes in first and the interaction
     * source in second, and invoke casts them back by classId.
     */
    constructor(position: TextFieldScrollerPosition, enabled: Boolean, interactionSource: MutableInteractionSourceImpl) {
        this.classId = 1
        this.first = position
        this.enabled = enabled
        this.second = interactionSource
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        when (this.classId) {
            0 -> {
                val onRevoke = this.first as Function0<Unit>
                val onAccept = this.second as Function0<Unit>
                val composer = o1 as ComposerImpl
                val changed = o2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val policy = ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(8f), Alignment.Start, composer, 6)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, Modifier)
                    val constructor = ComposeUiNode.Constructor
                    // The node is started, then created or reused, then given its policy, locals,
                    // key hash and modifier, all before its children are emitted.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.init_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    // Each case has its own replace-group key, so toggling enabled replaces the
                    // content instead of reusing it. True shows the accepted text with a revoke
                    // button; false shows the open text with an accept button.
                    if (this.enabled) {
                        composer.startReplaceGroup(1176712812)
                        TextKt.Text_Nvy7gAk(RectKt.stringResource(R.string.settings_consent_accepted, composer), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                        CardKt.OutlinedButton(onRevoke, null, false, null, null, null, null, ThemeCardKt.consentRevokeLabel, composer, 805306368, 510)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1176977180)
                        TextKt.Text_Nvy7gAk(RectKt.stringResource(R.string.settings_consent_open, composer), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                        CardKt.Button(onAccept, null, false, null, null, null, null, null, ThemeCardKt.consentAcknowledgeLabel, composer, 805306368, 510)
                        composer.end(false)
                    }
                    // Closes the reusable node started above. The end(false) calls close only the
                    // inner replace groups.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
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
        }
    }

    /**
     * This is the branch 0 constructor. first holds the revoke callback and second the accept
     * callback, so swapping the arguments swaps the buttons.
     */
    constructor(enabled: Boolean, onRevoke: Function0<Unit>, onAccept: Function0<Unit>) {
        this.classId = 0
        this.enabled = enabled
        this.first = onRevoke
        this.second = onAccept
    }
}
