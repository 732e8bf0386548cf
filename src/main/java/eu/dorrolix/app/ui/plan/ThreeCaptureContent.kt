/*
 * Renders six Jetpack Compose bodies from one Function3, chosen by bodyId: a route card's import
 * and search buttons, a calibration summary, a weather warnings card, and three rows of filter
 * chips for choices, allergens and heat presets. Each branch casts the three captured values to
 * its own types, reads the composer from p2 and the changed bits from p3, and returns Unit. Every
 * branch asks the composer whether it may skip, and calls skipToGroupEnd when it does. Click
 * callbacks are cached in the composer's slots and rebuilt only when the values they capture
 * change. Layout nodes are built by hand: start a reusable node, create or reuse it, set its
 * policy, locals, key hash and modifier, then close it with end(true).
 */
package eu.dorrolix.app.ui.plan

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.internal.InlineClassHelperKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ChipKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.font.FontWeight

import eu.dorrolix.app.R
import eu.dorrolix.app.core.Calibration
import eu.dorrolix.app.core.Choice
import eu.dorrolix.app.core.HeatPreset
import eu.dorrolix.app.core.HeatProfile
import eu.dorrolix.app.core.NutritionLabels
import eu.dorrolix.app.core.NutritionSettings
import eu.dorrolix.app.core.SettingsLabels
import eu.dorrolix.app.data.HttpWeatherApiLambda0
import eu.dorrolix.app.data.Warnings
import eu.dorrolix.app.data.WeatherWarning
import eu.dorrolix.app.ui.UnitsLambda0
import eu.dorrolix.app.ui.diary.DiaryScreenKt
import eu.dorrolix.app.ui.diary.DiaryScreenLambda49
import eu.dorrolix.app.ui.diary.DiaryScreenLambda53
import eu.dorrolix.app.ui.overview.LanguageKt

import java.util.Locale

/**
 * Holds six composable bodies in one Function3 and picks one by bodyId. Each branch casts first,
 * second and third to its own types, so a class of the wrong type throws ClassCastException. p1 is
 * never read; p2 is the composer and p3 carries the changed bits.
 */
class ThreeCaptureContent(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val bodyId: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Called by Compose with p2 as the composer and p3 as the changed flags. The slot-table reads
     * and writes, and the start and end calls, must run in the same order on every recomposition,
     * or remembered values get matched to the wrong places.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val companion = Modifier.Companion
        val unit = Unit
        // rememberedValue returns this sentinel for a slot that was never written, so each `===
        // empty` test below means this is the first composition at that position.
        val empty = Composer.Empty
        // Any bodyId other than 0 to 4 falls through to the heat preset branch, so an unknown id
        // still casts its captures as SettingsLabels, HeatProfile and a callback.
        return when (bodyId) {
            0 -> {
                val importLauncher = first as ManagedActivityResultLauncher<*, *>
                val planning = second as RoutePlanning
                val ui = third as State<RouteUiState>
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                // The body runs unless the masked flags equal exactly 16. For example, changed =
                // 16 gives 16 and 0x11 = 16, so the first argument is false and the composer may
                // skip. changed = 17 gives 17, so the body must run.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val launcherChanged = composer.changedInstance(importLauncher)
                    var importGpx = composer.rememberedValue()
                    // Rebuilding when the launcher instance changes keeps the click from starting
                    // a launcher that is no longer registered.
                    if (launcherChanged || importGpx === empty) {
                        importGpx = FilePickerLaunch(importLauncher, 0)
                        composer.updateRememberedValue(importGpx)
                    }
                    // The import button is always shown. The search button below is conditional.
                    CardKt.OutlinedButton(importGpx as () -> Unit, null, false, null, null, null, null,
                        RouteCardKt.`lambda$1395630550`, composer, 805306368, 510)
                    // Searching for waypoints is only offered without an imported file and below 8 waypoints
                    if (ui.value.fileName == null && ui.value.waypoints.size < 8) {
                        // The two branches open replace groups with different keys, so the
                        // composer treats the search button as a separate subtree that it removes
                        // or inserts when the condition flips.
                        composer.startReplaceGroup(-1446341434)
                        val planningChanged = composer.changedInstance(planning)
                        var openSearch = composer.rememberedValue()
                        if (planningChanged || openSearch === empty) {
                            // The bound reference captures this planning instance, so it is cached
                            // again whenever a new RoutePlanning arrives.
                            val reference = planning::openSearch
                            composer.updateRememberedValue(reference)
                            openSearch = reference
                        }
                        // The button's content lambda is kept across recompositions under its own
                        // key and reads ui when it draws.
                        CardKt.OutlinedButton(openSearch as () -> Unit, null, false, null, null, null, null,
                            Thread_jvmKt.rememberComposableLambda(322839857, RouteCardLambda7(ui, 1), composer),
                            composer, 805306368, 510)
                        // This closes the replace group started for the search button. Both arms
                        // close their group before the outer body ends.
                        composer.end(false)
                    } else {
                        // The empty group keeps the slot structure the same as the other arm.
                        composer.startReplaceGroup(-1445826338)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                // Each branch returns Unit, as a composable lambda invoked through Function3 must.
                unit
            }

            1 -> {
                // titleArgument is substituted into the calibration_title string resource.
                val titleArgument = first as String
                val calibration = second as Calibration
                val onConfirm = third as () -> Unit
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // The column has 16 of padding on every side and 8 of spacing between
                    // children.
                    val columnModifier = SpacerKt.padding_3ABfNKs(companion, 16f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(8f),
                        Alignment.Start, composer, 6)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val materializedColumn = AbsoluteAlignment.materializeModifier(composer, columnModifier)
                    val constructor = ComposeUiNode.Constructor
                    // When the composer is inserting, a new layout node is created. Otherwise the
                    // existing node at this position is reused, and the Updater calls only apply
                    // values that differ.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.init_impl(composer, columnHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materializedColumn, ComposeUiNode.SetModifier)
                    // This group is closed inside each arm of the changed test below, so both
                    // paths end it exactly once before the column node closes.
                    composer.startReplaceGroup(-1325591956)
                    DiaryScreenKt.Heading(
                        RectKt.stringResource(R.string.calibration_title, arrayOf<Any?>(titleArgument), composer),
                        composer, 0)
                    DiaryScreenKt.Muted(calibration.summary, composer, 0)
                    // If the calibration has no changes, only the heading and summary are shown,
                    // and the divider, change rows, note and confirm button are all omitted.
                    if (!calibration.changed) {
                        composer.end(false)
                    } else {
                        // The divider separates the summary from the list of individual changes.
                        CardKt.HorizontalDivider_9IZ8Weo(null, 0.0f, 0L, composer, 0, 7)
                        composer.startReplaceGroup(2035454999)
                        // Each change emits one row node. The loop is wrapped in its own replace
                        // group, so the number of rows can differ between compositions.
                        for (change in calibration.changes) {
                            // The precision comes from the change itself. digits = 2 gives the
                            // pattern "%.2f".
                            val format = "%." + change.digits + "f"
                            // This semantics lambda captures nothing, so it is remembered with no
                            // keys and built only on the first composition of each row.
                            var rowSemantics = composer.rememberedValue()
                            if (rowSemantics === empty) {
                                rowSemantics = HttpWeatherApiLambda0(1)
                                composer.updateRememberedValue(rowSemantics)
                            }
                            // Passing true as the merge flag makes accessibility services read the
                            // label and the value text together as one row.
                            val rowModifier = SemanticsModifierKt.semantics(companion, true,
                                rowSemantics as SemanticsPropertyReceiver.() -> Unit)
                            val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.Top, composer, 0)
                            val rowHash = composer.compositeKeyHashCode.hashCode()
                            val rowLocals = composer.currentCompositionLocalScope()
                            val materializedRow = AbsoluteAlignment.materializeModifier(composer, rowModifier)
                            val rowConstructor = ComposeUiNode.Constructor
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode(rowConstructor)
                            } else {
                                composer.useNode()
                            }
                            Updater.set_impl(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                            Updater.set_impl(composer, rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                            Updater.init_impl(composer, rowHash, ComposeUiNode.SetCompositeKeyHash)
                            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                            Updater.set_impl(composer, materializedRow, ComposeUiNode.SetModifier)
                            // A weight of 1 makes the label take the width left over after the
                            // unweighted change text is measured, which pushes the change text to
                            // the row's end.
                            val weight = 1.0f
                            if (!(weight > 0.0)) {
                                InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
                            }
                            val weightElement = LayoutWeightElement(weight, true)
                            val localTypography = TypographyKt.LocalTypography
                            TextKt.Text_Nvy7gAk(change.label, weightElement, 0L, 0L, null, null, 0L, null, null, 0L, 0,
                                false, 0, 0, (composer.consume(localTypography) as Typography).bodyMedium, composer,
                                0, 0, 131068)
                            // Locale.ROOT gives a dot as the decimal separator whatever the device
                            // locale. With digits 1, before 3.14 and after 3.5, the values are
                            // "3.1", "3.5", the unit, and "+0.4", because the %+ pattern always
                            // prints a sign on the difference.
                            val locale = Locale.ROOT
                            val values = arrayOf<Any?>(
                                String.format(locale, format, change.before),
                                String.format(locale, format, change.after),
                                change.unit,
                                String.format(locale, "%+." + change.digits + "f", change.after - change.before),
                            )
                            val changeText = RectKt.stringResource(R.string.calibration_change, values, composer)
                            val bodyMedium = (composer.consume(localTypography) as Typography).bodyMedium
                            TextKt.Text_Nvy7gAk(changeText, null, 0L, 0L, FontWeight.Medium, null, 0L, null, null, 0L,
                                0, false, 0, 0, bodyMedium, composer, 1572864, 0, 131006)
                            // This closes the row node opened at the top of this iteration.
                            composer.end(true)
                        }
                        // This closes the group that wraps all the change rows.
                        composer.end(false)
                        DiaryScreenKt.Small(RectKt.stringResource(R.string.calibration_note, composer), composer, 0)
                        // The confirm button is reached only when the calibration has changes, and
                        // it calls onConfirm directly with no remembering, since the lambda is
                        // passed in ready-made.
                        CardKt.Button(onConfirm, null, false, null, null, null, null, null,
                            DiaryScreenKt.`lambda$1453440952`, composer, 805306368, 510)
                        // This closes the group opened before the heading, in the changed arm.
                        composer.end(false)
                    }
                    // This closes the column node.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                unit
            }

            2 -> {
                // These are the warnings listed in the card. The Warnings object supplies only the
                // region and the source link.
                val step = first as List<WeatherWarning>
                val warnings = second as Warnings
                val uriHandler = third as AndroidUriHandler
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // The outer column has vertical padding of 12. The title row inside it adds
                    // horizontal padding of 16.
                    val columnModifier = SpacerKt.`padding_VpY3zN4$default`(companion, 0.0f, 12f, 1)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val materializedColumn = AbsoluteAlignment.materializeModifier(composer, columnModifier)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(composer, columnLocals, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.init_impl(composer, columnHash, setKeyHash)
                    val deactivatedAssertion = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(composer, deactivatedAssertion)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(composer, materializedColumn, setModifier)
                    val horizontalPadding = 16f
                    val rowModifier = SpacerKt.`padding_VpY3zN4$default`(companion, horizontalPadding, 0.0f, 2)
                    // The row centres the icon, spacer and title vertically.
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val materializedRow = AbsoluteAlignment.materializeModifier(composer, rowModifier)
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
                    Updater.set_impl(composer, materializedRow, setModifier)
                    // Warning icon is built once and cached
                    var icon: ImageVector? = RectKt._warning
                    if (icon == null) {
                        // The 24 by 24 viewport matches the coordinates below, and the fill is
                        // solid black.
                        val builder = ImageVector.Builder("Filled.Warning", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val color = SolidColor(Color.Black)
                        val path = DrawResult(25)
                        // This is a triangle with its base from (1, 21) to (23, 21) and its apex
                        // at (12, 2).
                        path.moveTo(1.0f, 21.0f)
                        path.horizontalLineToRelative(22.0f)
                        path.lineTo(12.0f, 2.0f)
                        path.lineTo(1.0f, 21.0f)
                        path.close()
                        // This is a 2 by 2 square cut-out spanning y 16 to 18.
                        path.moveTo(13.0f, 18.0f)
                        path.horizontalLineToRelative(-2.0f)
                        path.verticalLineToRelative(-2.0f)
                        path.horizontalLineToRelative(2.0f)
                        path.verticalLineToRelative(2.0f)
                        path.close()
                        // This is a 2 by 4 bar spanning y 10 to 14, above the square.
                        path.moveTo(13.0f, 14.0f)
                        path.horizontalLineToRelative(-2.0f)
                        path.verticalLineToRelative(-4.0f)
                        path.horizontalLineToRelative(2.0f)
                        path.verticalLineToRelative(4.0f)
                        path.close()
                        // The path's command list is added to the builder before build, and the
                        // result is stored in a shared field so later compositions reuse it.
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, path.block as ArrayList<*>, color)
                        icon = builder.build()
                        RectKt._warning = icon
                    }
                    // The icon is 18 in size and has no content description, followed by a spacer
                    // of 8 before the title.
                    IconKt.Icon_ww6aTOc(icon, null, SizeKt.size_3ABfNKs(companion, 18f), 0L, composer, 432, 8)
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 8f))
                    val title = RectKt.stringResource(R.string.warnings_title, composer)
                    val titleSmall = (composer.consume(TypographyKt.LocalTypography) as Typography).titleSmall
                    // Built once and cached with no keys, this semantics block is attached to the
                    // title without merging descendants.
                    var headingSemantics = composer.rememberedValue()
                    if (headingSemantics === empty) {
                        headingSemantics = HttpWeatherApiLambda0(16)
                        composer.updateRememberedValue(headingSemantics)
                    }
                    TextKt.Text_Nvy7gAk(title,
                        SemanticsModifierKt.semantics(companion, false,
                            headingSemantics as SemanticsPropertyReceiver.() -> Unit),
                        0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, titleSmall, composer, 0, 0, 131068)
                    // This closes the title row node. The spacer and warning list that follow sit
                    // directly in the column.
                    composer.end(true)
                    val smallPadding = 4f
                    SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, smallPadding))
                    composer.startReplaceGroup(-894239427)
                    // A divider goes above every warning except the first, so three warnings get
                    // two dividers. An empty list emits only the enclosing group.
                    step.forEachIndexed { index, warning ->
                        if (index > 0) {
                            // The divider and no-divider cases use different group keys, so the
                            // divider is inserted or removed cleanly when an item moves to or from
                            // index 0.
                            composer.startReplaceGroup(-530671208)
                            CardKt.HorizontalDivider_9IZ8Weo(
                                SpacerKt.`padding_VpY3zN4$default`(companion, horizontalPadding, 0.0f, 2),
                                0.0f, 0L, composer, 6, 6)
                        } else {
                            composer.startReplaceGroup(729114593)
                        }
                        composer.end(false)
                        // Each warning row is drawn below its optional divider.
                        LanguageKt.WarningRow(warning, composer, 0)
                    }
                    composer.end(false)
                    // If a region is set, it is formatted into warnings_source_region. If not, the
                    // generic warnings_source text is used. The region and fallback steps each sit
                    // in their own replace groups.
                    var source: String? = null
                    val region = warnings.region
                    if (region == null) {
                        composer.startReplaceGroup(-1951378892)
                    } else {
                        composer.startReplaceGroup(-1951378891)
                        source = RectKt.stringResource(R.string.warnings_source_region, arrayOf<Any?>(region), composer)
                    }
                    composer.end(false)
                    if (source == null) {
                        composer.startReplaceGroup(-894229062)
                        source = RectKt.stringResource(R.string.warnings_source, composer)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-894232813)
                        composer.end(false)
                    }
                    val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    val onSurfaceVariant = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                    // The source line is muted, using the bodySmall style and the onSurfaceVariant
                    // colour, and padded 16 horizontally and 4 vertically.
                    TextKt.Text_Nvy7gAk(source, SpacerKt.padding_VpY3zN4(companion, horizontalPadding, smallPadding),
                        onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, bodySmall, composer,
                        48, 0, 131064)
                    // The click lambda captures both the URI handler and the warnings, so it is
                    // rebuilt if either instance changes.
                    val sourceChanged = composer.changedInstance(uriHandler) or composer.changedInstance(warnings)
                    var openSource = composer.rememberedValue()
                    if (sourceChanged || openSource === empty) {
                        openSource = UnitsLambda0(29, uriHandler, warnings, false)
                        composer.updateRememberedValue(openSource)
                    }
                    // The text button is padded 4 horizontally and runs the cached lambda when
                    // tapped.
                    CardKt.TextButton(openSource as () -> Unit,
                        SpacerKt.`padding_VpY3zN4$default`(companion, smallPadding, 0.0f, 2), false, null, null, null,
                        LanguageKt.`_lambda$_410685137`, composer, 805306416, 508)
                    // This closes the outer column node.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                unit
            }

            3 -> {
                val choices = first as List<Choice>
                val levelSelected = second as String
                val onChange = third as (Choice) -> Unit
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // One FilterChip is emitted per choice, in list order. An empty list emits
                    // nothing.
                    for (item in choices) {
                        // A chip is selected when its id equals levelSelected, so with unique ids
                        // at most one chip is selected.
                        val selected = item.id == levelSelected
                        // Each iteration reads its own remembered slot by position. If the list is
                        // reordered, changedInstance(item) sees a different object in that slot
                        // and the click lambda is rebuilt for the new item.
                        val itemChanged = composer.changed(onChange) or composer.changedInstance(item)
                        var onClick = composer.rememberedValue()
                        if (itemChanged || onClick === empty) {
                            onClick = DiaryScreenLambda49(onChange, item, 1)
                            composer.updateRememberedValue(onClick)
                        }
                        // The chip's label lambda is remembered under its own key and built from
                        // the item.
                        ChipKt.FilterChip(selected, onClick as () -> Unit,
                            Thread_jvmKt.rememberComposableLambda(503165739, DiaryScreenLambda53(item, 4), composer),
                            null, false, null, null, null, null, composer, 384, 4088)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                unit
            }

            4 -> {
                val labels = first as NutritionLabels
                val settings = second as NutritionSettings
                val onChange = third as (Choice) -> Unit
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // One chip is emitted per allergen label, and any number of them can be
                    // selected at once.
                    for (allergen in labels.allergen) {
                        // Selection comes from whether the settings' allergies contain this
                        // allergen's id.
                        val selected = settings.allergies.contains(allergen.id)
                        // Keying on settings and selected as well as the callback and allergen
                        // makes the cached click capture the current selection state. Otherwise a
                        // tap would act on stale settings.
                        val itemChanged = composer.changed(onChange) or composer.changedInstance(settings) or
                            composer.changed(selected) or composer.changedInstance(allergen)
                        var onClick = composer.rememberedValue()
                        if (itemChanged || onClick === empty) {
                            // The toggle receives the callback, the current settings, the
                            // selection flag and the allergen.
                            val toggle = NutritionCardLambda11(onChange, settings, selected, allergen, 0)
                            composer.updateRememberedValue(toggle)
                            onClick = toggle
                        }
                        ChipKt.FilterChip(selected, onClick as () -> Unit,
                            Thread_jvmKt.rememberComposableLambda(1729543280, DiaryScreenLambda53(allergen, 3), composer),
                            null, false, null, null, null, null, composer, 384, 4088)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                unit
            }

            else -> {
                // This branch handles every bodyId other than 0 to 4.
                val labels = first as SettingsLabels
                // The profile's preset id decides which heat preset chip is selected.
                val profile = second as HeatProfile
                val onChange = third as (HeatPreset) -> Unit
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // One chip is emitted per heat preset, in order. An empty list emits nothing.
                    for (item in labels.heatPresets) {
                        val selected = item.id == profile.preset
                        // The click is rebuilt when the callback or the preset instance at this
                        // position changes. Selection is not a key, because the click only passes
                        // the preset.
                        val itemChanged = composer.changed(onChange) or composer.changedInstance(item)
                        var onClick = composer.rememberedValue()
                        if (itemChanged || onClick === empty) {
                            // The click wraps onChange together with this preset.
                            onClick = ClickWithArgument(5, onChange, item)
                            composer.updateRememberedValue(onClick)
                        }
                        // The chip's label content is remembered under its own key and built from
                        // the preset.
                        ChipKt.FilterChip(selected, onClick as () -> Unit,
                            Thread_jvmKt.rememberComposableLambda(-101497043, PlanScreenLambda7(11, item), composer),
                            null, false, null, null, null, null, composer, 384, 4088)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                unit
            }
        }
    }
}
