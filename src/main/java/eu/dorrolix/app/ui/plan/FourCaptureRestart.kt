/*
 * Holds a bodyId and four captured values, and invoke re-runs one of several composables with
 * them. invoke casts each value back to its real type and calls that composable with the given
 * composer. Constructors fill the four slots in different orders, and each branch reads them in
 * the matching order, so any new constructor or branch must keep that pairing. Branch 1 builds its
 * own layout node around content with remembered callbacks, while the other branches delegate to
 * RouteCardKt, LanguageKt or MaterialThemeKt. Only branch 1 reads changedArg.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.`DateInputKt$$ExternalSyntheticLambda4`
import androidx.compose.material3.MaterialThemeKt
import androidx.compose.material3.Shapes
import androidx.compose.material3.`TooltipKt$$ExternalSyntheticLambda1`
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.node.ComposeUiNode

import eu.dorrolix.app.core.NutritionAdvice
import eu.dorrolix.app.core.NutritionLabels
import eu.dorrolix.app.core.NutritionSettings
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.ui.overview.LanguageKt

/** Composable content blocks with four captured values, selected by [bodyId]. */
class FourCaptureRestart : Function2<Any?, Any?, Any?> {
    /**
     * The modifier constructor sets 1 and the place constructor sets 4, while the two general
     * constructors take it as a parameter; any value above 5 runs the nutrition card branch.
     */
    val bodyId: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(
        modifier: Modifier,
        menuState: MutableState<*>,
        content: ComposableLambdaImpl,
        provider: BasicTextContextMenuProvider
    ) {
        bodyId = 1
        first = modifier
        second = menuState
        third = content
        fourth = provider
    }

    /**
     * Stores primaryAction in fourth and secondaryAction in third, and branch 4 reads them back
     * the same way; changed is not kept.
     */
    constructor(place: Place, title: String, primaryAction: () -> Unit, secondaryAction: () -> Unit, changed: Int) {
        bodyId = 4
        first = place
        second = title
        fourth = primaryAction
        third = secondaryAction
    }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, changed: Int, bodyId: Int) {
        this.bodyId = bodyId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Puts the callback in the second slot, where branches 0 and 5 and the default branch read
     * their callback.
     */
    constructor(first: Any?, third: Any?, fourth: Any?, callback: Function1<*, *>, changed: Int, bodyId: Int) {
        this.bodyId = bodyId
        this.first = first
        this.third = third
        this.fourth = fourth
        second = callback
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (bodyId) {
            0 -> {
                val search = first as WaypointSearch
                val onQueryChange = second as (String) -> Unit
                val onPick = third as (Place) -> Unit
                val onClear = fourth as () -> Unit
                val composer = composerArg as ComposerImpl
                // Uses fixed flags; changedArg is not read in this branch.
                RouteCardKt.WaypointSearchField(search, onQueryChange, onPick, onClear, composer,
                    Updater.updateChangedFlags(9))
            }
            1 -> {
                val modifier = first as Modifier
                val menuState = second as MutableState<*>
                val content = third as ComposableLambdaImpl
                val provider = fourth as BasicTextContextMenuProvider
                val composer = composerArg as ComposerImpl
                val changed = changedArg as Int
                // (changed and 3) != 2 tells the composer whether the inputs may have changed.
                // When shouldExecute returns false, the whole group is skipped and the earlier
                // output stays.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Box around the content whose position is tracked for the context menu.
                    var onPositioned = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    // The callback is created only while the slot still holds Empty, which is on
                    // first composition. Later passes reuse it, so the positioned modifier gets
                    // the same callback instance each time.
                    if (onPositioned === empty) {
                        onPositioned = `DateInputKt$$ExternalSyntheticLambda4`(menuState, 7)
                        composer.updateRememberedValue(onPositioned)
                    }
                    val positionedModifier = RulerKt.onGloballyPositioned(modifier, onPositioned as Function1<*, *>)
                    val measurePolicy: MeasurePolicy =
                        BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, true)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap: PersistentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, positionedModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // When inserting, a new layout node is created; otherwise the existing node is
                    // reused. set_impl then pushes a value when the node is new or the value
                    // differs, and init_impl pushes one only for a new node.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.init_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // The content is emitted inside the node before the context menu, and
                    // end(true) closes the node after both.
                    content.invoke(composer, 0)
                    var onDismiss = composer.rememberedValue()
                    // Same remember pattern as the positioned callback, here for the dismiss
                    // callback built from menuState.
                    if (onDismiss === empty) {
                        onDismiss = `TooltipKt$$ExternalSyntheticLambda1`(menuState, 8)
                        composer.updateRememberedValue(onDismiss)
                    }
                    provider.ContextMenu(onDismiss as () -> Unit, composer, 6)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val scheme = first as ColorScheme
                val shapes = second as Shapes
                val typography = third as Typography
                val content = fourth as ComposableLambdaImpl
                val composer = composerArg as ComposerImpl
                MaterialThemeKt.MaterialTheme(scheme, shapes, typography, content, composer,
                    Updater.updateChangedFlags(433))
            }
            3 -> {
                val label = first as String
                val value = second as String
                val unit = third as String
                val modifier = fourth as Modifier
                val composer = composerArg as ComposerImpl
                LanguageKt.Fact(label, value, unit, modifier, composer, Updater.updateChangedFlags(1))
            }
            4 -> {
                val place = first as Place
                val title = second as String
                val primaryAction = fourth as () -> Unit
                val secondaryAction = third as () -> Unit
                val composer = composerArg as ComposerImpl
                LanguageKt.ContextBar(place, title, primaryAction, secondaryAction, composer,
                    Updater.updateChangedFlags(1))
            }
            5 -> {
                val label = first as String
                // Options come from the third slot and the callback from the second, matching the
                // constructor that stores the callback in second.
                val options = third as List<String>
                val selected = fourth as String
                val onSelect = second as (String) -> Unit
                val composer = composerArg as ComposerImpl
                RouteCardKt.ChoiceRow(label, options, selected, onSelect, composer, Updater.updateChangedFlags(1))
            }
            else -> {
                // Reached for bodyId 6 and for any other value not matched above.
                val settings = first as NutritionSettings
                val advice = third as NutritionAdvice
                val labels = fourth as NutritionLabels
                val onSettingsChange = second as (NutritionSettings) -> Unit
                val composer = composerArg as ComposerImpl
                RouteCardKt.NutritionCard(settings, advice, labels, onSettingsChange, composer,
                    Updater.updateChangedFlags(9))
            }
        }
        return Unit
    }
}
