package eu.dorrolix.app.ui.overview

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import eu.dorrolix.app.R
import eu.dorrolix.app.core.AlertInfo
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RockInfo
import eu.dorrolix.app.core.RockSettings
import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.core.TimeProfileSet
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.plan.FallbackProfileOptions
import eu.dorrolix.app.ui.settings.Muted
import eu.dorrolix.app.ui.settings.TimeProfileEditor
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.ScoreGauge
import eu.dorrolix.app.ui.theme.SignalColors

import kotlinx.coroutines.CoroutineScope

/**
 * The five untyped slots mean different things per classId, and each branch casts them in its own
 * order. A value in the wrong slot throws ClassCastException only when the content is composed,
 * not at construction.
 */
@OptIn(ExperimentalLayoutApi::class)
class DayOutlookLambda1(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val classId: Int,
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Reorders the arguments into the slot order branch 3 casts: profileSet, newLabel, settings,
     * onChange, labels. Branches 0, 2 and the fallback have no typed constructor, so callers must
     * match their cast order by hand.
     */
    constructor(
        profileSet: TimeProfileSet,
        settings: ScoreSettings,
        labels: Labels,
        onChange: (TimeProfileSet) -> Unit,
        newLabel: String,
    ) : this(profileSet, newLabel, settings, onChange, labels, 3)

    @Suppress("UNCHECKED_CAST")
    private val content: @Composable ColumnScope.() -> Unit = {
        when (classId) {
            // Branches 0 to 2 (outlook, rock and alert cards) moved to DayOutlookCard.kt,
            // ConditionCards.kt and AlertCard.kt.
            3 -> {
                val profileSet = first as TimeProfileSet
                val newLabel = second as String
                val settings = third as ScoreSettings
                val onChange = fourth as (TimeProfileSet) -> Unit
                val labels = fifth as Labels
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Muted(stringResource(R.string.times_lead))
                    val profiles = profileSet.profiles
                    for (profile in profiles) {
                        HorizontalDivider()
                        TimeProfileEditor(
                            profile,
                            profile.id == settings.activeTimeProfileId,
                            profiles.size > 1,
                            labels,
                            { updated -> onChange(profileSet.addOrReplace(updated, false)) },
                            { onChange(profileSet.remove(profile.id)) },
                        )
                    }
                    HorizontalDivider()
                    // The add button disappears once 8 profiles exist, so this screen never adds a
                    // ninth.
                    if (profiles.size < 8) {
                        OutlinedButton(onClick = { onChange(profileSet.withNewProfile(newLabel)) }) {
                            Text("+ " + stringResource(R.string.times_add))
                        }
                    }
                    MicroLabel(stringResource(R.string.times_fallback))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FallbackProfileOptions(profileSet, onChange)
                    }
                }
            }

            else -> {
                val scope = first as CoroutineScope
                val context = second as Context
                val checker = third as MatchResult
                val running = fourth as MutableState<Boolean>
                val output = fifth as MutableState<String>
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.settings_selfcheck_text))
                    OutlinedButton(
                        onClick = { runSelfCheck(scope, running, output, context, checker) },
                        enabled = !running.value,
                    ) {
                        Text(stringResource(R.string.settings_selfcheck))
                    }
                    // Output is shown only when non-empty. SelectionContainer lets the user select
                    // and copy it.
                    if (output.value.length > 0) {
                        SelectionContainer {
                            Text(output.value)
                        }
                    }
                }
            }
        }
    }

    override fun invoke(
        p1: ColumnScope,
        p2: Composer,
        p3: Int,
    ) {
        // Runs the composable content on the caller's composer.
        @Suppress("UNCHECKED_CAST")
        (content as (ColumnScope, Composer, Int) -> Unit).invoke(p1, p2, p3)
    }
}
