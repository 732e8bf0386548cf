package eu.dorrolix.app.ui.plan

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import eu.dorrolix.app.R
import kotlinx.coroutines.CoroutineScope

/**
 * Column content for the calendar card. Each button appears only when its flag is set, and a hint
 * text replaces both when neither is set.
 */
class PlanScreenKtLambda8(
    val showDay: Boolean,
    val scope: CoroutineScope,
    val writeEntry: Function2<String, String, Unit>,
    val snackContext: Context,
    val showTomorrow: Boolean,
    val showFailure: MutableState<Boolean>,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(columnScope: Any?, first: Any?, second: Any?): Any? {
        val composer = first as ComposerImpl
        val changed = second as Int
        // This lambda has a scope parameter, so it tests the bits under mask 0x11 instead of 3.
        // The value 16 means the body may be skipped.
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val measurePolicy: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(8f), Alignment.Companion.Start, composer, 6)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val localMap: PersistentCompositionLocalMap = composer.currentCompositionLocalScope()
            val modifier: Modifier = AbsoluteAlignment.materializeModifier(composer, Modifier.Companion)
            val nodeConstructor = ComposeUiNode.Companion.Constructor
            // This reusable node is closed by end(true) at the end of the branch. It is created
            // when inserting and reused otherwise, and the updaters below then apply the measure
            // policy, locals, key hash and modifier.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeConstructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            Updater.init_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
            Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
            val bodyMedium: TextStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
            val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
            TextKt.Text_Nvy7gAk(RectKt.stringResource(R.string.plan_calendar_text, composer), null, (composer.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, bodyMedium, composer, 0, 0, 131066)
            val empty = Composer.Companion.Empty
            if (showDay) {
                // Every branch opens a group with its own key, even an empty one, so switching
                // branches replaces groups instead of misaligning the slots that follow.
                composer.startReplaceGroup(-943292504)
                // The click action is rebuilt only when scope, writeEntry or snackContext change
                // identity, or when nothing is remembered yet. showFailure is captured but is not
                // part of this check.
                val inputsChanged = composer.changedInstance(scope) or composer.changedInstance(writeEntry) or composer.changedInstance(snackContext)
                var onClick = composer.rememberedValue()
                if (inputsChanged || onClick === empty) {
                    // Both buttons build the same action type from the same captures and differ
                    // only in the last argument: 0 here, 1 for the tomorrow button.
                    val action = PlanScreenKtLambda16(scope, snackContext, writeEntry, showFailure, 0)
                    composer.updateRememberedValue(action)
                    onClick = action
                }
                @Suppress("UNCHECKED_CAST")
                CardKt.OutlinedButton(onClick as Function0<Unit>, null, false, null, null, null, null, RouteCardKt.`_lambda$_504073483`, composer, 805306368, 510)
                composer.end(false)
            } else {
                composer.startReplaceGroup(-943121446)
                composer.end(false)
            }
            if (showTomorrow) {
                composer.startReplaceGroup(-943087191)
                val inputsChanged2 = composer.changedInstance(scope) or composer.changedInstance(writeEntry) or composer.changedInstance(snackContext)
                var onClick2 = composer.rememberedValue()
                if (inputsChanged2 || onClick2 === empty) {
                    val action2 = PlanScreenKtLambda16(scope, snackContext, writeEntry, showFailure, 1)
                    composer.updateRememberedValue(action2)
                    onClick2 = action2
                }
                @Suppress("UNCHECKED_CAST")
                CardKt.OutlinedButton(onClick2 as Function0<Unit>, null, false, null, null, null, null, RouteCardKt.`_lambda$_372508244`, composer, 805306368, 510)
                composer.end(false)
            } else {
                composer.startReplaceGroup(-942917094)
                composer.end(false)
            }
            if (showDay || showTomorrow) {
                composer.startReplaceGroup(-942789126)
                composer.end(false)
            } else {
                composer.startReplaceGroup(-942869850)
                TextKt.Text_Nvy7gAk(RectKt.stringResource(R.string.plan_calendar_nothing, composer), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                composer.end(false)
            }
            // Reading the state value during composition makes this block recompose when the value
            // changes.
            if (showFailure.value) {
                composer.startReplaceGroup(-942760482)
                TextKt.Text_Nvy7gAk(RectKt.stringResource(R.string.plan_calendar_failed, composer), null, (composer.consume(colorSchemeLocal) as ColorScheme).error, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262138)
                composer.end(false)
            } else {
                composer.startReplaceGroup(-942641318)
                composer.end(false)
            }
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
