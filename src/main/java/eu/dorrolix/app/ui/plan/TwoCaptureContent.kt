/*
 * Renders several small Compose pieces and builds two Modifiers and a set of typeface spans, all
 * behind one Function3 whose bodyId picks the branch. Each branch first casts its two captured
 * values and its arguments to the types it needs. The UI branches take the ComposerImpl in p1 and
 * change flags in p2, and they skip their work through skipToGroupEnd when nothing changed. State
 * that must outlive a recomposition lives in composer slots: a branch reads it with
 * rememberedValue, compares it by identity with Composer.Empty, and writes it back with
 * updateRememberedValue. Layout nodes are emitted in a fixed order (open node, create or reuse,
 * apply setters, add children, end(true)), and every startReplaceGroup or node must be closed by a
 * matching end call.
 */
package eu.dorrolix.app.ui.plan

import android.graphics.Typeface
import android.text.Spannable
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.`FocusableNode$$ExternalSyntheticLambda0`
import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.foundation.text.`TextFieldPressGestureFilterKt$tapPressTextFieldModifier$1$2$1`
import androidx.compose.foundation.text.selection.SelectionMagnifierKt
import androidx.compose.foundation.text.selection.`SelectionManager$$ExternalSyntheticLambda7`
import androidx.compose.material3.CardKt
import androidx.compose.material3.ChipKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.`NavigationBarKt$$ExternalSyntheticLambda3`
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SegmentedButtonKt
import androidx.compose.material3.SingleChoiceSegmentedButtonScopeWrapper
import androidx.compose.material3.`SliderDefaults$$ExternalSyntheticLambda3`
import androidx.compose.material3.TextKt
import androidx.compose.material3.`TooltipKt$$ExternalSyntheticLambda1`
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.android.style.TypefaceSpan
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.text.platform.AndroidParagraphIntrinsics
import com.dokar.quickjs.`QuickJs$$ExternalSyntheticLambda1`
import eu.dorrolix.app.R
import eu.dorrolix.app.core.`Assessor$invokeOnce$2`
import eu.dorrolix.app.core.Choice
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.TimeProfile
import eu.dorrolix.app.core.TimeProfileSet
import eu.dorrolix.app.core.WaterInfo
import eu.dorrolix.app.ui.`DorroLixRootKt$$ExternalSyntheticLambda5`
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.`UnitsKt$$ExternalSyntheticLambda0`
import eu.dorrolix.app.ui.diary.DiaryScreenKt
import eu.dorrolix.app.ui.diary.`DiaryScreenKt$$ExternalSyntheticLambda49`
import eu.dorrolix.app.ui.diary.`DiaryScreenKt$$ExternalSyntheticLambda53`
import eu.dorrolix.app.ui.overview.LanguageKt
import eu.dorrolix.app.ui.settings.`ScoreSettingsCardsKt$$ExternalSyntheticLambda42`
import eu.dorrolix.app.ui.settings.`SettingsScreenKt$$ExternalSyntheticLambda13`
import eu.dorrolix.app.ui.theme.`ComponentsKt$$ExternalSyntheticLambda10`
import kotlin.text.MatcherMatchResult
import kotlinx.coroutines.CoroutineScope

/**
 * Several three-argument lambdas sharing one class; [bodyId] selects the body that runs.
 */
class TwoCaptureContent(
    @JvmField val bodyId: Int,
    @JvmField val captured0: Any?,
    @JvmField val captured1: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Every branch except 4 reads p1 as the ComposerImpl. Branches 2 and 3 ignore p2 and return a
     * Modifier, while the other UI branches read p2 as change flags and return Unit. Branch 4 is
     * not composable: p0 is a SpanStyle, and p1 and p2 are the start and end offsets of the range
     * to style.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        // Unpadded starting point for every modifier chain built below.
        val companion = Modifier.Companion
        // Sentinel that rememberedValue returns for a slot never written. The identity check (===)
        // against it separates a first composition from a reused slot, so each remember block runs
        // its factory once, or again only when one of its keys changed.
        val empty = Composer.Companion.Empty
        // Any bodyId other than 0 to 10 falls through to the last branch, which casts captured0
        // to Color? and captured1 to ComposableLambdaImpl, so an unexpected id fails with a
        // ClassCastException there rather than here.
        return when (bodyId) {
            // Column of a title followed by one line per entry of counts, with children spaced 8
            // apart. Each key of counts must be a String and each value a Number.
            0 -> {
                val title = captured0 as String
                val counts = captured1 as Map<*, *>
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                // shouldExecute gets two inputs: whether the masked flags differ from the
                // all-unchanged pattern, and the force bit. With changed = 16, 16 and 0x11 is 16,
                // so the first argument is false and the body may be skipped. With changed = 17
                // the result is 17, so the body runs. When the body is skipped, skipToGroupEnd
                // keeps the output of the previous pass.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val measurePolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.spacedBy_0680j_4(8f),
                        Alignment.Companion.Start, composer, 6
                    )
                    // The policy, locals, key hash and materialized modifier are gathered before
                    // the node opens. The node is then created on first insertion or reused
                    // otherwise, and the setters apply to it. Children emitted afterwards belong
                    // to it until end(true).
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.init_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                    // Title in the default style. It comes first so the reason lines sit under it.
                    TextKt.Text_Nvy7gAk(
                        title, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer,
                        0, 0, 262142
                    )
                    // This replace group wraps the loop, so the changing number of lines is
                    // tracked as one group. end(false) closes it before end(true) closes the
                    // column node.
                    composer.startReplaceGroup(-1943121015)
                    for ((key, value) in counts) {
                        val reason = key as String
                        val count = (value as Number).toInt()
                        // The plural form is picked from count, and count and reason fill the
                        // format arguments in that order. An entry with count 1 and an entry with
                        // count 3 can therefore get different wordings from the same resource.
                        val text = RectKt.pluralStringResource(
                            R.plurals.plan_filter_reason, count, arrayOf<Any?>(count, reason), composer
                        )
                        // Typography and color scheme are read from composition locals inside the
                        // loop, so every line uses bodyMedium in onSurfaceVariant from the current
                        // theme.
                        val bodyMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
                        TextKt.Text_Nvy7gAk(
                            text, null,
                            (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                            null, null, 0L, null, null, 0L, 0, false, 0, 0, bodyMedium, composer, 0, 0, 131066
                        )
                    }
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Context menu body. The ContextMenuScope is created once and reused across
            // recompositions, and builder refills it on every pass.
            1 -> {
                val builder = captured0 as Function1<Any?, Any?>
                val colors = captured1 as ContextMenuColors
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    var scopeValue = composer.rememberedValue()
                    if (scopeValue === empty) {
                        scopeValue = ContextMenuScope()
                        composer.updateRememberedValue(scopeValue)
                    }
                    val scope = scopeValue as ContextMenuScope
                    // Clearing before builder runs leaves only the items added on this pass.
                    // Without the clear, items from earlier passes would pile up and show more
                    // than once.
                    scope.composables.clear()
                    builder.invoke(scope)
                    // Draws whatever builder registered, using colors.
                    scope.`Content$foundation`(colors, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Produces a Modifier instead of emitting UI, so the whole body sits in one replace
            // group closed by end(false) and p2 is never read.
            2 -> {
                val onPress = captured0 as Function1<Any?, Any?>
                val interactionSource = captured1 as MutableInteractionSourceImpl
                val composer = p1 as ComposerImpl
                composer.startReplaceGroup(-102778667)
                var scopeValue = composer.rememberedValue()
                if (scopeValue === empty) {
                    // This coroutine scope is bound to the composition and remembered once, so it
                    // stays the same across recompositions.
                    scopeValue = Updater.createCompositionCoroutineScope(composer)
                    composer.updateRememberedValue(scopeValue)
                }
                val scope = scopeValue as CoroutineScope
                var pressValue = composer.rememberedValue()
                if (pressValue === empty) {
                    // Shared by the dispose callback and the press handler built below; it starts
                    // as null.
                    pressValue = Updater.`mutableStateOf$default`(null)
                    composer.updateRememberedValue(pressValue)
                }
                val pressState = pressValue as MutableState<*>
                // rememberUpdatedState keeps one State object that always holds the latest
                // onPress. The handler reads the lambda through that State instead of capturing it
                // directly.
                val onPressState = Updater.rememberUpdatedState(onPress, composer)
                val sourceChanged = composer.changed(interactionSource)
                var disposeValue = composer.rememberedValue()
                // The dispose callback is rebuilt when interactionSource changes.
                // DisposableEffect, keyed by the same source, then disposes the old effect before
                // running the new one.
                if (sourceChanged || disposeValue === empty) {
                    disposeValue = `FocusableNode$$ExternalSyntheticLambda0`(pressState, interactionSource)
                    composer.updateRememberedValue(disposeValue)
                }
                Updater.DisposableEffect(interactionSource, disposeValue as Function1<Any?, Any?>, composer)
                // The or operator here does not short-circuit, so all three checks always run.
                // Each changed call consumes a slot, and skipping one would shift the comparisons
                // made after it.
                val inputsChanged = composer.changedInstance(scope) or composer.changed(interactionSource) or
                    composer.changed(onPressState)
                var handlerValue = composer.rememberedValue()
                if (inputsChanged || handlerValue === empty) {
                    handlerValue = `TextFieldPressGestureFilterKt$tapPressTextFieldModifier$1$2$1`(
                        scope, pressState, interactionSource, onPressState
                    )
                    composer.updateRememberedValue(handlerValue)
                }
                // pointerInput is keyed by interactionSource, so its gesture handling restarts
                // when the source changes.
                val modifier = SuspendingPointerInputFilterKt.pointerInput(
                    companion, interactionSource, handlerValue as PointerInputEventHandler
                )
                composer.end(false)
                modifier
            }
            // Magnifier modifier. A derived target Offset feeds an Animatable, and a provider
            // lambda over the Animatable's state goes to platformMagnifier.
            3 -> {
                val targetCalculation = captured0 as Function0<Any?>
                val platformMagnifier = captured1 as Function1<Any?, Any?>
                val composer = p1 as ComposerImpl
                composer.startReplaceGroup(759876635)
                var targetValue = composer.rememberedValue()
                if (targetValue === empty) {
                    // derivedStateOf recomputes only when the states read inside targetCalculation
                    // change. It is remembered once, so a new targetCalculation instance passed on
                    // a later pass is not picked up.
                    targetValue = Updater.derivedStateOf(targetCalculation)
                    composer.updateRememberedValue(targetValue)
                }
                val target = targetValue as State<*>
                var animatableValue = composer.rememberedValue()
                if (animatableValue === empty) {
                    // The Animatable starts at the target's Offset as it is when the slot is first
                    // filled. This read does not happen again on later passes.
                    val packedValue = (target.value as Offset).packedValue
                    val initial = Offset(packedValue)
                    val converter = SelectionMagnifierKt.UnspecifiedSafeOffsetVectorConverter
                    val threshold = Offset(SelectionMagnifierKt.OffsetDisplacementThreshold)
                    animatableValue = Animatable(initial, converter, threshold, 8)
                    composer.updateRememberedValue(animatableValue)
                }
                val animatable = animatableValue as Animatable<*, *>
                val animatableChanged = composer.changedInstance(animatable)
                var effectValue = composer.rememberedValue()
                if (animatableChanged || effectValue === empty) {
                    effectValue = `Assessor$invokeOnce$2`(target, animatable, null, 14)
                    composer.updateRememberedValue(effectValue)
                }
                // Keyed on Unit, so the effect starts once when this body enters composition and
                // is not restarted by recomposition.
                Updater.LaunchedEffect(composer, Unit, effectValue as Function2<Any?, Any?, Any?>)
                val internalState = animatable.internalState
                val stateChanged = composer.changed(internalState)
                var centerValue = composer.rememberedValue()
                if (stateChanged || centerValue === empty) {
                    // Provider lambda over internalState; it is rebuilt only if that state object
                    // changes.
                    centerValue = `NavigationBarKt$$ExternalSyntheticLambda3`(internalState, 1)
                    composer.updateRememberedValue(centerValue)
                }
                // platformMagnifier must return a Modifier, or this cast throws.
                val modifier = platformMagnifier.invoke(centerValue as Function0<Any?>) as Modifier
                composer.end(false)
                modifier
            }
            // Applies a typeface span over the range from start to end of spannable, resolved from
            // the font fields of style.
            4 -> {
                val spannable = captured0 as Spannable
                val resolver = captured1 as `SelectionManager$$ExternalSyntheticLambda7`
                val style = p0 as SpanStyle
                val start = p1 as Int
                val end = p2 as Int
                val fontFamily = style.fontFamily
                // Missing fields get fallbacks before resolution: weight becomes
                // FontWeight.Normal, style becomes 0 and synthesis becomes 65535.
                val weight = style.fontWeight ?: FontWeight.Normal
                val fontStyle = style.fontStyle?.value ?: 0
                val fontSynthesis = style.fontSynthesis?.value ?: 65535
                // The font family resolver comes from the paragraph intrinsics held in resolver,
                // so this branch only works with a resolver of that exact type.
                val intrinsics = resolver.`f$0` as AndroidParagraphIntrinsics
                val result = (intrinsics.fontFamilyResolver as FontFamilyResolverImpl)
                    .resolve_DPcqOEQ(fontFamily, weight, fontStyle, fontSynthesis)
                val typeface: Typeface
                if (result !is TypefaceResult.Immutable) {
                    val tracker = MatcherMatchResult(result, intrinsics.resolvedTypefaces)
                    intrinsics.resolvedTypefaces = tracker
                    typeface = tracker.groups as Typeface
                } else {
                    // An immutable result carries its Typeface directly.
                    typeface = result.value as Typeface
                }
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of
                // the range does not take this typeface.
                spannable.setSpan(TypefaceSpan(0, typeface), start, end, 33)
                Unit
            }
            // Row of segmented buttons, one per intensity choice, inside the caller's
            // single-choice scope.
            5 -> {
                val labels = captured0 as Labels
                val intensityState = captured1 as ParcelableSnapshotMutableIntState
                val scope = p0 as SingleChoiceSegmentedButtonScopeWrapper
                val composer = p1 as ComposerImpl
                var changed = p2 as Int
                // When bits 1 and 2 of changed are both 0, the caller did not know whether scope
                // changed, so it is checked here: 4 means changed, 2 means unchanged.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(scope)) 4 else 2
                }
                // Traced example: changed = 16 with scope unchanged becomes 18, and 18 and 0x13 is
                // 18, so the body may be skipped. If scope changed it becomes 20, and 20 and 0x13
                // is 16, so the body runs.
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    labels.diary.intensity.forEachIndexed { index, item ->
                        val choice = item as Choice
                        // Choice.id is a String and intensityState holds an Int, so the comparison
                        // goes through text. An intValue of 3 selects the choice whose id is "3".
                        val selected = choice.id == intensityState.intValue.toString()
                        // itemShape uses index and the total count, so the first and last buttons
                        // get the outer corners of the radius-10 rounded shape.
                        val shape = SegmentedButtonDefaults.itemShape(
                            index, labels.diary.intensity.size,
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(10f), composer
                        )
                        val choiceChanged = composer.changedInstance(choice)
                        var semanticsValue = composer.rememberedValue()
                        if (choiceChanged || semanticsValue === empty) {
                            semanticsValue = `QuickJs$$ExternalSyntheticLambda1`(8, choice)
                            composer.updateRememberedValue(semanticsValue)
                        }
                        val modifier = SemanticsModifierKt.semantics(
                            companion, false, semanticsValue as Function1<Any?, Any?>
                        )
                        // The click lambda captures choice and intensityState and is rebuilt when
                        // either one changes. Both checks always run because the or operator does
                        // not short-circuit.
                        val clickChanged = composer.changed(intensityState) or composer.changedInstance(choice)
                        var clickValue = composer.rememberedValue()
                        if (clickChanged || clickValue === empty) {
                            clickValue = `UnitsKt$$ExternalSyntheticLambda0`(23, choice, intensityState, false)
                            composer.updateRememberedValue(clickValue)
                        }
                        val onClick = clickValue as Function0<Any?>
                        val label = Thread_jvmKt.rememberComposableLambda(
                            1490506977, `DiaryScreenKt$$ExternalSyntheticLambda53`(choice, 0), composer
                        )
                        // changed and 0xe passes on only the scope's flag bits to SegmentedButton.
                        SegmentedButtonKt.SegmentedButton(
                            scope, selected, onClick, shape, modifier, false, null,
                            null, null, DiaryScreenKt.`lambda$258002927`, label, composer, changed and 0xe, 496
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // One outlined button per verdict choice. Each button's click lambda is built from
            // onVerdict and its choice, and its label lambda from the choice.
            6 -> {
                val labels = captured0 as Labels
                val onVerdict = captured1 as Function1<Any?, Any?>
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    for (item in labels.diary.verdicts) {
                        val choice = item as Choice
                        // The click lambda is rebuilt only when onVerdict or this choice changes.
                        // Otherwise the instance from the previous pass is reused.
                        val clickChanged = composer.changed(onVerdict) or composer.changedInstance(choice)
                        var clickValue = composer.rememberedValue()
                        if (clickChanged || clickValue === empty) {
                            clickValue = `DiaryScreenKt$$ExternalSyntheticLambda49`(onVerdict, choice, 0)
                            composer.updateRememberedValue(clickValue)
                        }
                        CardKt.OutlinedButton(
                            clickValue as Function0<Any?>, null, false, null, null, null, null,
                            Thread_jvmKt.rememberComposableLambda(
                                -752204450,
                                `SliderDefaults$$ExternalSyntheticLambda3`(8, choice), composer
                            ), composer, 805306368,
                            510
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Water card: a padded column holding a heading, a source note, a row of facts, an
            // optional time warning and an optional estimate note.
            7 -> {
                val info = captured0 as WaterInfo
                val format = captured1 as UnitFormat
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // Padding of 16 on all sides, then children spaced 10 apart.
                    val padded = SpacerKt.padding_3ABfNKs(companion, 16f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.spacedBy_0680j_4(10f),
                        Alignment.Companion.Start, composer, 6
                    )
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnModifier = AbsoluteAlignment.materializeModifier(composer, padded)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(composer, columnLocals, setLocals)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Updater.init_impl(composer, columnHash, setKeyHash)
                    val deactivatedAssertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(composer, deactivatedAssertion)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Updater.set_impl(composer, columnModifier, setModifier)
                    LanguageKt.Heading(RectKt.stringResource(R.string.water_title, composer), composer, 0)
                    val estimated = info.estimated
                    val tempC = info.tempC
                    // estimated picks which source note appears: water_estimated for an estimate,
                    // water_modelled otherwise.
                    LanguageKt.MutedText(
                        RectKt.stringResource(
                            if (estimated) R.string.water_estimated else R.string.water_modelled, composer
                        ), composer, 0
                    )
                    // The row holds the temperature fact and, when waveMaxM is present, the wave
                    // fact, spaced 24 apart and aligned to the top.
                    val rowPolicy = RowKt.rowMeasurePolicy(
                        Arrangement.spacedBy_0680j_4(24f),
                        Alignment.Companion.Top, composer, 6
                    )
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowModifier = AbsoluteAlignment.materializeModifier(composer, companion)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setLocals)
                    Updater.init_impl(composer, rowHash, setKeyHash)
                    Updater.reconcile_impl(composer, deactivatedAssertion)
                    Updater.set_impl(composer, rowModifier, setModifier)
                    // The spread is only shown for estimated values
                    val uncertaintyK = if (estimated) info.uncertaintyK else null
                    val temperatureLabel = RectKt.stringResource(R.string.water_temperature, composer)
                    val temperatureText: String
                    // Each branch opens a replace group with its own key, even when the group is
                    // empty. The slot table can then tell the two forms apart and does not reuse
                    // one form's slots for the other.
                    if (uncertaintyK == null) {
                        composer.startReplaceGroup(1330171614)
                        composer.end(false)
                        // With no spread, temperature is formatted with one decimal. With a
                        // spread, that same text and the formatted spread fill water_temp_spread
                        // together.
                        temperatureText = format.temp(tempC, 1)
                    } else {
                        composer.startReplaceGroup(1330250013)
                        temperatureText = RectKt.stringResource(
                            R.string.water_temp_spread,
                            arrayOf<Any?>(format.temp(tempC, 1), format.delta(uncertaintyK.toDouble())), composer
                        )
                        composer.end(false)
                    }
                    LanguageKt.Fact(temperatureLabel, temperatureText, info.levelLabel, null, composer, 0)
                    val waveMaxM = info.waveMaxM
                    // With no wave height, only an empty group is recorded and the row holds just
                    // the temperature fact.
                    if (waveMaxM == null) {
                        composer.startReplaceGroup(1330487441)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1330487442)
                        // Traced example: waveMaxM 1.5 with format.metric false gives 1.5 / 0.3048
                        // ≈ 4.92. That value goes to UnitFormat.number with 1 and gets " ft"
                        // appended; when metric is true, 1.5 is used as is with " m".
                        val waveMetres = waveMaxM.toDouble()
                        val waveLabel = RectKt.stringResource(
                            R.string.water_wave,
                            arrayOf<Any?>(info.outlookHours), composer
                        )
                        // 0.3048 metres per foot
                        val waveText = UnitFormat.number(
                            if (!format.metric) waveMetres / 0.3048 else waveMetres, 1
                        ) + " " + (if (format.metric) "m" else "ft")
                        // The wave period is optional, and when it is null the Fact gets null as
                        // its third argument.
                        val wavePeriodS = info.wavePeriodS
                        val periodText: String?
                        if (wavePeriodS == null) {
                            composer.startReplaceGroup(-1610183427)
                            composer.end(false)
                            periodText = null
                        } else {
                            // The period is rounded to whole seconds before formatting, so 7.4
                            // becomes 7 and 7.5 becomes 8, since Math.round rounds halves up.
                            composer.startReplaceGroup(-1610183426)
                            periodText = RectKt.stringResource(
                                R.string.water_period,
                                arrayOf<Any?>(Math.round(wavePeriodS.toDouble()).toInt()),
                                composer
                            )
                            composer.end(false)
                        }
                        LanguageKt.Fact(waveLabel, waveText, periodText, null, composer, 0)
                        // Closes the wave group; the end(true) that follows closes the row node,
                        // and later children go back into the column.
                        composer.end(false)
                    }
                    composer.end(true)
                    // The warning appears only when maxMinutes is known. Its value is truncated to
                    // an Int for the text, so 14.9 shows as 14.
                    val maxMinutes = info.maxMinutes
                    if (maxMinutes == null) {
                        composer.startReplaceGroup(1292779713)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1292779714)
                        val minutesText = RectKt.stringResource(
                            R.string.water_max_minutes,
                            arrayOf<Any?>(maxMinutes.toInt()), composer
                        )
                        val coldShockText: String
                        // The cold-shock sentence is added, with a leading space, only for the
                        // level "gefaehrlich_kalt". Its argument is 12.0 passed through
                        // format.temp with no decimals.
                        if (info.level == "gefaehrlich_kalt") {
                            composer.startReplaceGroup(2050604300)
                            coldShockText = " " + RectKt.stringResource(
                                R.string.water_cold_shock,
                                arrayOf<Any?>(format.temp(12.0, 0)), composer
                            )
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(2050753317)
                            composer.end(false)
                            coldShockText = ""
                        }
                        LanguageKt.Warning(minutesText + coldShockText, composer, 0)
                        composer.end(false)
                    }
                    // Both branches open a group that the shared end(false) below closes, and only
                    // the estimated branch adds the note.
                    if (estimated) {
                        composer.startReplaceGroup(734453484)
                        LanguageKt.SmallText(RectKt.stringResource(R.string.water_estimate_note, composer), composer, 0)
                    } else {
                        composer.startReplaceGroup(1293270537)
                    }
                    composer.end(false)
                    // Closes the column node opened for the card.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Two buttons: an outlined one for firstState and a text button for secondState. Each
            // button's click and label lambdas are built from its own state, and the click lambda
            // is rebuilt when that state object changes.
            8 -> {
                val firstState = captured0 as MutableState<*>
                val secondState = captured1 as MutableState<*>
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val firstChanged = composer.changed(firstState)
                    var firstClick = composer.rememberedValue()
                    if (firstChanged || firstClick === empty) {
                        firstClick = `TooltipKt$$ExternalSyntheticLambda1`(firstState, 21)
                        composer.updateRememberedValue(firstClick)
                    }
                    CardKt.OutlinedButton(
                        firstClick as Function0<Any?>, null, false, null, null, null, null,
                        Thread_jvmKt.rememberComposableLambda(
                            -1206846218,
                            `DorroLixRootKt$$ExternalSyntheticLambda5`(firstState, 2), composer
                        ), composer, 805306368, 510
                    )
                    // The second button's click lambda has its own slot and key, so it does not
                    // depend on firstState.
                    val secondChanged = composer.changed(secondState)
                    var secondClick = composer.rememberedValue()
                    if (secondChanged || secondClick === empty) {
                        secondClick = `TooltipKt$$ExternalSyntheticLambda1`(secondState, 22)
                        composer.updateRememberedValue(secondClick)
                    }
                    CardKt.TextButton(
                        secondClick as Function0<Any?>, null, false, null, null, null,
                        Thread_jvmKt.rememberComposableLambda(
                            -1482216511,
                            `DorroLixRootKt$$ExternalSyntheticLambda5`(secondState, 3), composer
                        ), composer, 805306368, 510
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // One filter chip per profile in profileSet. A chip shows as selected when its profile
            // id equals fallbackId.
            9 -> {
                val profileSet = captured0 as TimeProfileSet
                val onSelect = captured1 as Function1<Any?, Any?>
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    for (profile: TimeProfile in profileSet.profiles) {
                        val selected = profile.id == profileSet.fallbackId
                        // The click lambda captures onSelect, profileSet and profile and is
                        // rebuilt when any of the three changes. All three checks always run, so
                        // slot positions stay aligned.
                        val clickChanged = composer.changed(onSelect) or composer.changedInstance(profileSet) or
                            composer.changedInstance(profile)
                        var clickValue = composer.rememberedValue()
                        if (clickChanged || clickValue === empty) {
                            clickValue = `ScoreSettingsCardsKt$$ExternalSyntheticLambda42`(onSelect, profileSet, profile)
                            composer.updateRememberedValue(clickValue)
                        }
                        ChipKt.FilterChip(
                            selected, clickValue as Function0<Any?>,
                            Thread_jvmKt.rememberComposableLambda(
                                1669961386,
                                `PlanScreenKt$$ExternalSyntheticLambda7`(12, profile), composer
                            ), null, false, null,
                            null, null, null, composer, 384, 4088
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Legal links column: a title with its own semantics block, followed by one text
            // button per link.
            10 -> {
                val links = captured0 as List<*>
                val uriHandler = captured1 as AndroidUriHandler
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val spacing = 16f
                    // The column gets 16 of vertical padding. The title gets 16 of horizontal
                    // padding, and each button 4 below.
                    val padded = SpacerKt.`padding_VpY3zN4$default`(companion, 0.0f, spacing, 1)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.Top,
                        Alignment.Companion.Start, composer, 0
                    )
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val columnModifier = AbsoluteAlignment.materializeModifier(composer, padded)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.init_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, columnModifier, ComposeUiNode.Companion.SetModifier)
                    val title = RectKt.stringResource(R.string.legal_title, composer)
                    val titleMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium
                    val titleModifier = SpacerKt.`padding_VpY3zN4$default`(companion, spacing, 0.0f, 2)
                    // The semantics lambda has no keys and is remembered once for the life of this
                    // slot.
                    var headingValue = composer.rememberedValue()
                    if (headingValue === empty) {
                        headingValue = `ComponentsKt$$ExternalSyntheticLambda10`(1)
                        composer.updateRememberedValue(headingValue)
                    }
                    TextKt.Text_Nvy7gAk(
                        title, SemanticsModifierKt.semantics(titleModifier, false, headingValue as Function1<Any?, Any?>),
                        0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, titleMedium, composer, 0, 0, 131068
                    )
                    composer.startReplaceGroup(563248360)
                    // Each link must be a Pair of a string resource id (any Number) and a URL
                    // String. The label lambda uses the id, and the click lambda uses uriHandler
                    // and url.
                    for (item in links) {
                        val link = item as Pair<*, *>
                        val labelRes = (link.first as Number).toInt()
                        val url = link.second as String
                        // The click lambda is rebuilt when uriHandler or url changes, so a link
                        // whose URL changes does not keep calling the old URL.
                        val clickChanged = composer.changedInstance(uriHandler) or composer.changed(url)
                        var clickValue = composer.rememberedValue()
                        if (clickChanged || clickValue === empty) {
                            clickValue = `RouteCardKt$$ExternalSyntheticLambda10`(6, uriHandler, url)
                            composer.updateRememberedValue(clickValue)
                        }
                        CardKt.TextButton(
                            clickValue as Function0<Any?>, SpacerKt.`padding_VpY3zN4$default`(companion, 4f, 0.0f, 2),
                            false, null, null, null,
                            Thread_jvmKt.rememberComposableLambda(
                                -2025423087,
                                `SettingsScreenKt$$ExternalSyntheticLambda13`(labelRes), composer
                            ), composer, 805306416,
                            508
                        )
                    }
                    // Closes the loop's replace group, then the column node.
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            else -> {
                // Optional accent stripe above content, drawn in the caller's column scope.
                val accent = captured0 as Color?
                val content = captured1 as ComposableLambdaImpl
                val scope = p0 as ColumnScopeInstance
                val composer = p1 as ComposerImpl
                var changed = p2 as Int
                // Same scope check as branch 5: when the caller left bits 1 and 2 at 0,
                // composer.changed(scope) sets 4 or 2.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(scope)) 4 else 2
                }
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    if (accent != null) {
                        composer.startReplaceGroup(-865107007)
                        // When accent is non-null, a full-width Box 4 tall is filled with it in a
                        // rectangle shape, directly above the content.
                        BoxKt.Box(
                            ScrollKt.background_bw27NRU(
                                SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 4f),
                                accent.value, ColorKt.RectangleShape
                            ), composer, 0
                        )
                        composer.end(false)
                    } else {
                        // With no accent, only an empty group with its own key is recorded, so
                        // toggling accent does not confuse the slots.
                        composer.startReplaceGroup(-864935949)
                        composer.end(false)
                    }
                    // changed and 0xe passes on the scope bits, so content can decide on its own
                    // whether to skip.
                    content.invoke(scope, composer, changed and 0xe)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
    }
}
