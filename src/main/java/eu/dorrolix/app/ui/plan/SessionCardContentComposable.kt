package eu.dorrolix.app.ui.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.padding_3ABfNKs
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text_Nvy7gAk
import androidx.compose.material3.Typography
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.stringResource
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import eu.dorrolix.app.R
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RouteBrief
import eu.dorrolix.app.core.SessionEvaluation
import eu.dorrolix.app.core.TrainingWindow
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.overview.SessionControls
import eu.dorrolix.app.ui.overview.dayLabel
import eu.dorrolix.app.ui.overview.localNowIso

/**
 * Card body in the order heading, session controls, then either a no-start message or the verdict
 * with route and edit button, then a hint that is always shown.
 */
class SessionCardContentComposable(
    private val overview: DayOverview,
    private val labels: Labels,
    private val evaluation: SessionEvaluation?,
    private val index: Int,
    private val onSelect: (Any?) -> Unit,
    private val onEdit: () -> Unit,
    private val onStart: (Any?) -> Unit,
    private val title: String,
    private val onReset: (Any?) -> Unit,
    private val brief: RouteBrief?,
) : (ColumnScopeInstance, Any?, Any?) -> Any? {
    override fun invoke(p0: ColumnScopeInstance, p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        val changed = p2 as Int
        // The mask 0x11 tests bits 0 and 4. Only changed = 16 under that mask, for example 16 or
        // 18, lets the composer skip the body.
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            // Column node: 16dp padding, 12dp spacing, start-aligned
            val modifier = padding_3ABfNKs(Modifier, 16f)
            val policy = columnMeasurePolicy(Arrangement.spacedBy_0680j_4(12f), Alignment.Start, composer, 6)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
            val constructor = ComposeUiNode.Constructor
            // This must pair with the end(true) after the hint. Any early return between them
            // would leave the node open.
            composer.startReusableNode()
            // The node is created only while inserting. On recomposition the existing node is
            // reused and the setters below update it.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            // init_impl writes the key hash only when the node is created. The other setters run
            // on every pass.
            Updater.init_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
            SectionHeading(stringResource(R.string.plan_session_title, composer), composer, 0)
            val overview = overview
            val hours = overview.hours
            val time = overview.time
            // Session controls need the local current time derived from nowMs and the day's UTC
            // offset.
            val localNow = localNowIso(overview.nowMs, overview.utcOffsetSeconds, time)
            val evaluation = evaluation
            val selectedStart = evaluation?.startIso
            SessionControls(
                hours, labels, time, localNow, selectedStart, index, onSelect, onEdit, onStart, null, title, onReset,
                composer, 0, 512
            )
            // Each replace group below is closed by end(false) on the same path. Distinct keys
            // keep the two branches' slot contents apart.
            if (evaluation == null) {
                composer.startReplaceGroup(-1676239002)
                // hardWindow takes precedence. easyWindow is used only when hardWindow is null.
                val window: TrainingWindow? = overview.hardWindow ?: overview.easyWindow
                val noStartText: String
                if (window == null) {
                    composer.startReplaceGroup(-1155869890)
                    noStartText = stringResource(R.string.plan_no_start_no_window, composer)
                    composer.end(false)
                } else {
                    val startIso = window.startIso
                    composer.startReplaceGroup(-1155796761)
                    // Characters 11 to 15 of the ISO start are taken, so "YYYY-MM-DDThh:mm" gives
                    // "hh:mm". A startIso shorter than 16 characters throws
                    // StringIndexOutOfBoundsException.
                    val args = arrayOf<Any?>(dayLabel(startIso, time, composer), startIso.substring(11, 16))
                    noStartText = stringResource(R.string.plan_no_start_best, args, composer)
                    composer.end(false)
                }
                val bodyMedium: TextStyle = (composer.consume(LocalTypography) as Typography).bodyMedium
                Text_Nvy7gAk(
                    noStartText, null, (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, bodyMedium, composer, 0, 0, 131066
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(-1676005262)
                SessionVerdict(evaluation, time, composer, 0)
                val brief = brief
                if (brief == null) {
                    // An empty group is still opened when brief is null. That way the slot table
                    // holds a group at this position in both cases.
                    composer.startReplaceGroup(-1675931793)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-1675931792)
                    // Distance and ascent are formatted through LocalUnits, so they follow the
                    // user's unit setting.
                    val args = arrayOf<Any?>(
                        (composer.consume(LocalUnits) as UnitFormat).distance(brief.distanceKm),
                        (composer.consume(LocalUnits) as UnitFormat).elevation(brief.ascentM),
                    )
                    Text_Nvy7gAk(
                        stringResource(R.string.plan_session_route, args, composer), null, 0L, 0L, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, (composer.consume(LocalTypography) as Typography).bodyMedium,
                        composer, 0, 0, 131070
                    )
                    composer.end(false)
                }
                OutlinedButton(onEdit, null, false, null, null, null, null, sessionButtonContent, composer, 805306368, 510)
                composer.end(false)
            }
            // This hint follows both branches, so it appears whether or not a session is
            // evaluated.
            val hint = stringResource(R.string.plan_session_hint, composer)
            val bodySmall: TextStyle = (composer.consume(LocalTypography) as Typography).bodySmall
            Text_Nvy7gAk(
                hint, null, (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null, 0L,
                null, null, 0L, 0, false, 0, 0, bodySmall, composer, 0, 0, 131066
            )
            // end(true) closes the reusable layout node opened by startReusableNode.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
