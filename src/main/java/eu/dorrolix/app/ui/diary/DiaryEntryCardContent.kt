package eu.dorrolix.app.ui.diary

import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.internal.InlineClassHelperKt
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CardKt
import androidx.compose.material3.ChipKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.`DateInputKt$$ExternalSyntheticLambda4`
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.SegmentedButtonKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.`TooltipKt$$ExternalSyntheticLambda1`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.node.ComposeUiNode

import eu.dorrolix.app.R
import eu.dorrolix.app.core.Choice
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.`DorroLixRootKt$$ExternalSyntheticLambda5`
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.`UnitsKt$$ExternalSyntheticLambda0`
import eu.dorrolix.app.ui.plan.`PlanScreenKt$$ExternalSyntheticLambda6`
import eu.dorrolix.app.ui.theme.ComponentsKt

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function6

/**
 * Card body for a diary entry, drawn into the caller's column scope. Handlers built below capture
 * the state holders, so they read current values when invoked. Plain values such as
 * durationMinutes and wbgt are fixed when the handler is created.
 */
class DiaryEntryCardContent(
    val lead: String,
    val expanded: MutableState<Boolean>,
    val labels: Labels,
    val title: MutableState<String>,
    val durationMinutes: Int?,
    val onSave: Function6<*, *, *, *, *, *, *>,
    val buttonLabel: MutableState<Boolean>,
    val selectedSportId: MutableState<String>,
    val intensity: ParcelableSnapshotMutableIntState,
    val wbgt: Double?,
    val saved: MutableState<Boolean>,
    val durationState: MutableState<String>,
    val notesState: MutableState<String>,
    val format: UnitFormat,
) : Function3<ColumnScopeInstance, ComposerImpl, Int, Unit> {
    override fun invoke(
        p1: ColumnScopeInstance,
        p2: ComposerImpl,
        p3: Int,
    ) {
        val composer: ComposerImpl = p2
        val number: Int = p3
        val top = Alignment.Top
        val start = Alignment.Start
        // When (flags and 0x11) is 16 and bit 0 is clear, the card may be skipped and control goes
        // to skipToGroupEnd below. Bit 0 set forces the body to run.
        if (composer.shouldExecute(number and 1, (number and 0x11) != 16)) {
            // Outer column of the card
            val modifier = SpacerKt.padding_3ABfNKs(Modifier, 16f)
            val outerPolicy = ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(12f), start, composer, 6)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope = composer.currentCompositionLocalScope()
            val topMirrored = AbsoluteAlignment.materializeModifier(composer, modifier)
            val constructor = ComposeUiNode.Constructor
            // Each layout node is created on first insertion and reused afterwards. Nodes nest, so
            // each must be closed by a matching composer.end(true) in reverse order of opening;
            // this outer one closes last, just before the else branch.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            // The setters run on every pass. set_impl applies a value only when it differs from
            // the stored one, while init_impl sets the key hash only when the node is first
            // created.
            Updater.set_impl(composer, outerPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            Updater.set_impl(composer, currentCompositionLocalScope, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            Updater.init_impl(composer, hashCode, setKeyHash)
            val applyOnDeactivated = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            Updater.reconcile_impl(composer, applyOnDeactivated)
            val ring2 = ComposeUiNode.SetModifier
            Updater.set_impl(composer, topMirrored, ring2)
            Heading(RectKt.stringResource(R.string.entry_title, composer), composer, 0)
            Muted(RectKt.stringResource(R.string.entry_lead, arrayOf<Any>(lead), composer), composer, 0)
            // The click handler is rebuilt only when the expanded holder changes or nothing has
            // been remembered yet (Composer.Empty). Otherwise the stored instance is reused.
            val state0 = composer.changed(expanded)
            var value: Any? = composer.rememberedValue()
            val empty = Composer.Empty
            if (state0 || value === empty) {
                value = `TooltipKt$$ExternalSyntheticLambda1`(expanded, 13)
                composer.updateRememberedValue(value)
            }
            CardKt.OutlinedButton(
                value as Function0<Unit>,
                null,
                false,
                null,
                null,
                null,
                null,
                Thread_jvmKt.rememberComposableLambda(
                    1620752761,
                    `DorroLixRootKt$$ExternalSyntheticLambda5`(buttonLabel, 1),
                    composer,
                ),
                composer,
                0x30000000,
                0x1fe,
            )
            // Sport selection column
            val sectionSpacing = 6f
            val measurePolicy2 = ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(sectionSpacing), start, composer, 6)
            val hashCode1 = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope1 = composer.currentCompositionLocalScope()
            val topMirrored1 = AbsoluteAlignment.materializeModifier(composer, Modifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy2, setMeasurePolicy)
            Updater.set_impl(composer, currentCompositionLocalScope1, setLocals)
            Updater.init_impl(composer, hashCode1, setKeyHash)
            Updater.reconcile_impl(composer, applyOnDeactivated)
            Updater.set_impl(composer, topMirrored1, ring2)
            ComponentsKt.MicroLabel_xqIIw2o(
                RectKt.stringResource(R.string.entry_sport, composer),
                null,
                null,
                composer,
                0,
                14,
            )
            // The scroll state is remembered, so the scroll position survives recomposition.
            val modifier2 = ScrollKt.`scroll$default`(
                Modifier,
                ScrollKt.rememberScrollState(composer),
                false,
            )
            // Horizontally scrolling chip row
            val chipSpacing = 8f
            val measurePolicy3 = RowKt.rowMeasurePolicy(Arrangement.spacedBy_0680j_4(chipSpacing), top, composer, 6)
            val hashCode2 = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope2 = composer.currentCompositionLocalScope()
            val topMirrored2 = AbsoluteAlignment.materializeModifier(composer, modifier2)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy3, setMeasurePolicy)
            Updater.set_impl(composer, currentCompositionLocalScope2, setLocals)
            Updater.init_impl(composer, hashCode2, setKeyHash)
            Updater.reconcile_impl(composer, applyOnDeactivated)
            Updater.set_impl(composer, topMirrored2, ring2)
            // The loop sits in a replace group, not a node, so it closes with end(false). The
            // sports list may change length between passes without disturbing the surrounding
            // nodes.
            composer.startReplaceGroup(638228882)
            val sports = labels.sports
            val size = sports.size
            var index = 0
            // One filter chip per entry of labels.sports, in list order. An empty list leaves the
            // row empty.
            while (index < size) {
                val regex = sports[index]
                index++
                val selected = regex.id == selectedSportId.value
                // Keyed on both the selection holder and this sport instance, so each chip keeps a
                // click handler bound to its own sport.
                val state1 = composer.changed(selectedSportId) or composer.changedInstance(regex)
                var value4: Any? = composer.rememberedValue()
                if (state1 || value4 === empty) {
                    value4 = `UnitsKt$$ExternalSyntheticLambda0`(22, regex, selectedSportId, false)
                    composer.updateRememberedValue(value4)
                }
                ChipKt.FilterChip(
                    selected,
                    value4 as Function0<Unit>,
                    Thread_jvmKt.rememberComposableLambda(
                        -1800762890,
                        DiarySportLabelText(regex, 0),
                        composer,
                    ),
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    composer,
                    384,
                    0xff8,
                )
            }
            // Close in reverse order: the loop's replace group, then the chip row node, then the
            // sport column node.
            composer.end(false)
            composer.end(true)
            composer.end(true)
            // Row with the two numeric fields
            val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.spacedBy_0680j_4(chipSpacing), top, composer, 6)
            val hashCode3 = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope3 = composer.currentCompositionLocalScope()
            val topMirrored3 = AbsoluteAlignment.materializeModifier(composer, Modifier)
            val constructor3 = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor3)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, currentCompositionLocalScope3, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.init_impl(composer, hashCode3, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, topMirrored3, ComposeUiNode.SetModifier)
            val durationValue = durationState.value
            // The duration field uses the same null check that disables saving, so the field and
            // the save button always agree.
            val state = durationMinutes == null
            val kROutlinedTextField = KeyboardOptions(3, 0, 123)
            // Inlined weight(1f) validation
            if (!(1.0f > 0.0)) {
                InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
            }
            // Both fields take weight 1 with fill, so they split the row width evenly after the
            // 8-unit gap. For example, a 328-wide row gives each field 160.
            val durationWeight = LayoutWeightElement(1.0f, true)
            val durationChanged = composer.changed(durationState)
            var value5: Any? = composer.rememberedValue()
            if (durationChanged || value5 === empty) {
                // Rebuilt only when the durationState holder itself changes.
                value5 = `DateInputKt$$ExternalSyntheticLambda4`(durationState, 10)
                composer.updateRememberedValue(value5)
            }
            OutlinedTextFieldKt.OutlinedTextField(
                durationValue,
                value5 as Function1<String, Unit>,
                durationWeight,
                false,
                null,
                DiaryScreenKt.`_lambda$_259586299`,
                null,
                null,
                null,
                state,
                null,
                kROutlinedTextField,
                null,
                true,
                0,
                0,
                null,
                null,
                composer,
                1572864,
                12779520,
                8216504,
            )
            val notesValue = notesState.value
            val kROutlinedTextField4 = KeyboardOptions(9, 0, 123)
            // Inlined weight(1f) validation
            if (!(1.0f > 0.0)) {
                InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
            }
            val notesWeight = LayoutWeightElement(1.0f, true)
            val notesChanged = composer.changed(notesState)
            var value6: Any? = composer.rememberedValue()
            if (notesChanged || value6 === empty) {
                value6 = `DateInputKt$$ExternalSyntheticLambda4`(notesState, 11)
                composer.updateRememberedValue(value6)
            }
            OutlinedTextFieldKt.OutlinedTextField(
                notesValue,
                value6 as Function1<String, Unit>,
                notesWeight,
                false,
                null,
                Thread_jvmKt.rememberComposableLambda(
                    2010497276,
                    `DiaryScreenKt$$ExternalSyntheticLambda39`(format, 0),
                    composer,
                ),
                null,
                null,
                null,
                false,
                null,
                kROutlinedTextField4,
                null,
                true,
                0,
                0,
                null,
                null,
                composer,
                1572864,
                12779520,
                8224696,
            )
            // Closes the numeric-field row.
            composer.end(true)
            Small(RectKt.stringResource(R.string.entry_wbgt_note, composer), composer, 0)
            // Find the choice matching the current intensity
            val iterator2 = labels.diary.intensity.iterator()
            var selectedChoice: Choice? = null
            do {
                if (!iterator2.hasNext()) {
                    break
                }
                val choice = iterator2.next()
                val matches = choice.id == intensity.intValue.toString()
                if (matches) {
                    selectedChoice = choice
                }
            } while (!matches)
            // With no match, or an empty choice list, the label is the empty string and the
            // intensity caption is formatted with it.
            val intensityLabel = selectedChoice?.label ?: ""
            // Intensity column
            val measurePolicy4 = ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(sectionSpacing), start, composer, 6)
            val hashCode4 = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope4 = composer.currentCompositionLocalScope()
            val topMirrored4 = AbsoluteAlignment.materializeModifier(composer, Modifier)
            val constructor4 = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor4)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy4, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, currentCompositionLocalScope4, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.init_impl(composer, hashCode4, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, topMirrored4, ComposeUiNode.SetModifier)
            ComponentsKt.MicroLabel_xqIIw2o(
                RectKt.stringResource(
                    R.string.entry_intensity,
                    arrayOf<Any>(intensityLabel),
                    composer,
                ),
                null,
                null,
                composer,
                0,
                14,
            )
            // Full-width segmented row; its segments are built from labels and intensity.
            SegmentedButtonKt.SingleChoiceSegmentedButtonRow_uFdPcIQ(
                SizeKt.fillMaxWidth(Modifier, 1.0f),
                0.0f,
                Thread_jvmKt.rememberComposableLambda(
                    -876012471,
                    `PlanScreenKt$$ExternalSyntheticLambda6`(5, labels, intensity),
                    composer,
                ),
                composer,
                390,
            )
            // Closes the intensity column.
            composer.end(true)
            val titleValue = title.value
            val fill2 = SizeKt.fillMaxWidth(Modifier, 1.0f)
            val titleChanged = composer.changed(title)
            var value7: Any? = composer.rememberedValue()
            if (titleChanged || value7 === empty) {
                value7 = `DateInputKt$$ExternalSyntheticLambda4`(title, 12)
                composer.updateRememberedValue(value7)
            }
            OutlinedTextFieldKt.OutlinedTextField(
                titleValue,
                value7 as Function1<String, Unit>,
                fill2,
                false,
                null,
                DiaryScreenKt.`_lambda$_2052269023`,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                true,
                0,
                0,
                null,
                null,
                composer,
                1573248,
                12582912,
                8257464,
            )
            // Saving requires a duration
            val canSave = durationMinutes != null
            // The save handler is rebuilt whenever any value it captures changes. Every argument
            // passed to it appears in these keys. A newly captured value must be added here too,
            // or the handler keeps the old one. Notes and the duration text are not captured; only
            // the parsed durationMinutes is.
            val saveChanged = composer.changed(onSave) or composer.changed(buttonLabel) or
                composer.changed(selectedSportId) or composer.changed(durationMinutes) or
                composer.changed(intensity) or composer.changed(wbgt) or composer.changed(title) or
                composer.changed(saved)
            var value8: Any? = composer.rememberedValue()
            if (saveChanged || value8 === empty) {
                value8 = `DiaryScreenKt$$ExternalSyntheticLambda42`(
                    onSave,
                    durationMinutes,
                    wbgt,
                    buttonLabel,
                    selectedSportId,
                    intensity,
                    title,
                    saved,
                )
                composer.updateRememberedValue(value8)
            }
            // Enabled only while durationMinutes is non-null.
            CardKt.Button(
                value8 as Function0<Unit>,
                null,
                canSave,
                null,
                null,
                null,
                null,
                null,
                DiaryScreenKt.`_lambda$_46544393`,
                composer,
                0x30000000,
                0x1fa,
            )
            // A missing duration takes precedence over the saved message. Each branch has its own
            // replace group with a distinct key, so switching branches replaces the text rather
            // than updating it. The empty else-group keeps the group count the same across passes.
            if (durationMinutes == null) {
                composer.startReplaceGroup(2020195967)
                TextKt.Text_Nvy7gAk(
                    RectKt.stringResource(R.string.entry_needs_duration, composer),
                    null,
                    (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error,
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
                    composer,
                    0,
                    0,
                    0x3fffa,
                )
                composer.end(false)
            } else if (saved.value) {
                composer.startReplaceGroup(2020335622)
                TextKt.Text_Nvy7gAk(
                    RectKt.stringResource(R.string.entry_saved, composer),
                    null,
                    (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary,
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
                    composer,
                    0,
                    0,
                    0x3fffa,
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(2020448059)
                composer.end(false)
            }
            // Closes the outer card column opened at the top.
            composer.end(true)
        } else {
            // Inputs are unchanged, so the previously emitted content is kept.
            composer.skipToGroupEnd()
        }
    }
}
