/*
 * A single two-argument function whose id, fixed at construction, selects one of fifteen
 * composable actions (ids 0 to 14) or a context-checking fallback, and whose captured value is the
 * one input that action uses. Branches 0, 3 to 8 and 13 cast captured to the expected type and
 * forward it with the composer from the first argument to a named composable, using a fixed
 * changed mask. Branches 1, 2, 9 to 12 and 14 read the changed bits from the second argument and
 * either emit a Box or a Text built from captured or skip the group. Any other id treats the
 * arguments as one step of a fold over coroutine context elements, checked against a
 * SafeCollector's collectContext, and returns the running Int count instead of Unit.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.graphics.ColorKt
import androidx.startup.StartupException
import eu.dorrolix.app.R
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.ElevationModel
import eu.dorrolix.app.core.HeatPreset
import eu.dorrolix.app.core.MealStep
import eu.dorrolix.app.core.NutritionLabels
import eu.dorrolix.app.core.TimeProfile
import eu.dorrolix.app.core.WeekdayLabel
import eu.dorrolix.app.data.LanguageMode
import eu.dorrolix.app.data.ThemeMode
import eu.dorrolix.app.data.Warnings
import eu.dorrolix.app.data.WeatherWarning
import eu.dorrolix.app.ui.overview.LanguageKt
import eu.dorrolix.app.ui.overview.SearchState
import eu.dorrolix.app.ui.settings.ThemeCardKt
import eu.dorrolix.app.ui.theme.SignalColors
import kotlin.coroutines.CoroutineContext
import kotlin.text.MatcherMatchResult
import kotlinx.coroutines.ChildHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.JobSupport
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine

class OneCaptureRestart : Function2<Any?, Any?, Any?> {
    /**
     * Chooses the branch in invoke, and values outside 0 to 14 reach the context-fold branch.
     */
    val id: Int
    /**
     * Each branch casts this with as, so a value of the wrong type throws ClassCastException when
     * invoke runs.
     */
    val captured: Any?

    // The first argument is ignored; only the second selects the variant.
    constructor(tag: Int, id: Int, captured: Any?) {
        this.id = id
        this.captured = captured
    }

    constructor(id: Int, captured: Any?) {
        this.id = id
        this.captured = captured
    }

    /**
     * The first argument is the composer in every composable branch but the running count in the
     * fallback, so callers must pass arguments that match the id.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        when (id) {
            0 -> RouteCardKt.FilterCard(captured as DayOverview, first as ComposerImpl, Updater.updateChangedFlags(1))
            1 -> {
                val composer = first as ComposerImpl
                val changed = second as Int
                // (changed and 3) != 2 is false only when the low two bits are exactly 2. For
                // example, changed 2 gives false and the group is skipped if shouldExecute returns
                // false, while changed 0 or 3 gives true. Bit 0 is passed separately.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Emits a 16 by 10 swatch clipped to a corner radius of 2 and filled with the
                    // gut colour of the captured SignalColors.
                    BoxKt.Box(ScrollKt.background_bw27NRU(ClipKt.clip(SizeKt.size_VpY3zN4(Modifier.Companion, 16f, 10f), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(2f)), (captured as SignalColors).gut, ColorKt.RectangleShape), composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val composer2 = first as ComposerImpl
                val changed = second as Int
                if (composer2.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // The label follows SearchState.locating: location_locating while it is true,
                    // location_use otherwise.
                    TextKt.Text_Nvy7gAk(RectKt.stringResource(if ((captured as SearchState).locating) R.string.location_locating else R.string.location_use, composer2), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 262142)
                } else {
                    composer2.skipToGroupEnd()
                }
            }
            3 -> LanguageKt.WarningRow(captured as WeatherWarning, first as ComposerImpl, Updater.updateChangedFlags(1))
            // Unlike branches 0, 3 and 5, this call also passes Modifier.Companion and uses a mask
            // of 9 rather than 1.
            4 -> LanguageKt.WarningsCard(captured as Warnings, Modifier.Companion, first as ComposerImpl, Updater.updateChangedFlags(9))
            5 -> RouteCardKt.Sources(captured as NutritionLabels, first as ComposerImpl, Updater.updateChangedFlags(1))
            6 -> RouteCardKt.MealStepRow(captured as MealStep, first as ComposerImpl, Updater.updateChangedFlags(9))
            7 -> RouteCardKt.RoadHint(captured as RouteUiState, first as ComposerImpl, Updater.updateChangedFlags(9))
            8 -> RouteCardKt.ElevationProfile(captured as ElevationModel, first as ComposerImpl, Updater.updateChangedFlags(9))
            9 -> {
                val composer3 = first as ComposerImpl
                val changed = second as Int
                if (composer3.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Maps the LanguageMode ordinal to a string resource: 0 gives language_de, 1
                    // language_en and 2 language_system. Any other ordinal throws
                    // StartupException, so adding an enum constant needs a new case here.
                    val ordinal = (captured as LanguageMode).ordinal
                    val resId: Int
                    if (ordinal == 0) {
                        resId = R.string.language_de
                    } else if (ordinal == 1) {
                        resId = R.string.language_en
                    } else {
                        if (ordinal != 2) {
                            throw StartupException()
                        }
                        resId = R.string.language_system
                    }
                    TextKt.Text_Nvy7gAk(RectKt.stringResource(resId, composer3), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer3, 0, 0, 262142)
                } else {
                    composer3.skipToGroupEnd()
                }
            }
            10 -> {
                val composer4 = first as ComposerImpl
                val changed = second as Int
                if (composer4.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Branches 10, 11 and 12 show a property of the captured value directly as
                    // text, with no resource lookup.
                    TextKt.Text_Nvy7gAk((captured as WeekdayLabel).short_, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 262142)
                } else {
                    composer4.skipToGroupEnd()
                }
            }
            11 -> {
                val composer5 = first as ComposerImpl
                val changed = second as Int
                if (composer5.shouldExecute((changed and 3) != 2, changed and 1)) {
                    TextKt.Text_Nvy7gAk((captured as HeatPreset).label, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer5, 0, 0, 262142)
                } else {
                    composer5.skipToGroupEnd()
                }
            }
            12 -> {
                val composer6 = first as ComposerImpl
                val changed = second as Int
                if (composer6.shouldExecute((changed and 3) != 2, changed and 1)) {
                    TextKt.Text_Nvy7gAk((captured as TimeProfile).name, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer6, 0, 0, 262142)
                } else {
                    composer6.skipToGroupEnd()
                }
            }
            // The captured value must be a MatcherMatchResult for SelfCheckCard, or the cast
            // throws.
            13 -> ThemeCardKt.SelfCheckCard(captured as MatcherMatchResult, first as ComposerImpl, Updater.updateChangedFlags(9))
            14 -> {
                val composer7 = first as ComposerImpl
                val changed = second as Int
                if (composer7.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val ordinal2 = (captured as ThemeMode).ordinal
                    // Ordinal 0 gives theme_light, 1 theme_dark and 2 theme_system, and any other
                    // ordinal throws StartupException.
                    val resId = if (ordinal2 != 0) if (ordinal2 != 1) if (ordinal2 != 2) throw StartupException() else R.string.theme_system else R.string.theme_dark else R.string.theme_light
                    TextKt.Text_Nvy7gAk(RectKt.stringResource(resId, composer7), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer7, 0, 0, 262142)
                } else {
                    composer7.skipToGroupEnd()
                }
            }
            else -> {
                // Folds the emission context against the collect context; a job from another coroutine is rejected.
                val collector = captured as SafeCollector<*>
                // The first argument carries the running count from the previous step, and the
                // second is the context element being visited.
                var count = first as Int
                val element = second as CoroutineContext.Element
                val key = element.key
                // Each element is looked up in collectContext under its own key, so a key missing
                // there yields null.
                val collectElement = collector.collectContext[key]
                // For non-Job keys the element must be the very same instance as in
                // collectContext. With count 2, a match gives 3, but a mismatch gives
                // Int.MIN_VALUE, and later increments keep the total far below zero.
                if (key !== Job.Key) {
                    if (element !== collectElement) {
                        count = Int.MIN_VALUE
                    } else {
                        count++
                    }
                } else {
                    // This is the collect context's Job, which is null when collectContext has
                    // none.
                    val job = collectElement as Job?
                    var parentJob: Job? = element as Job
                    // Climbs from the emitting job through ScopeCoroutine layers via their parent
                    // handles. It stops at the collect job, at the first job that is not a
                    // ScopeCoroutine, or at null.
                    while (true) {
                        if (parentJob == null) {
                            break
                        }
                        if (parentJob === job || parentJob !is ScopeCoroutine<*>) {
                            break
                        }
                        // Reads the parent handle straight from the JobSupport field, and a null
                        // handle ends the climb with parentJob null.
                        val handle = JobSupport.`_parentHandle$volatile$FU`.get(parentJob) as ChildHandle?
                        parentJob = if (handle != null) handle.parent else null
                    }
                    // Passes only when the climb landed on the same instance as job, including the
                    // case where both are null.
                    if (parentJob !== job) {
                        throw IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + parentJob + ", expected child of " + job + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                    }
                    // A null collect job adds nothing, so a Job key counts only when
                    // collectContext holds a Job.
                    if (job != null) {
                        count++
                    }
                }
                // The updated count is returned as the next accumulator value.
                return count
            }
        }
        // Every composable branch falls through to here and yields Unit.
        return Unit
    }
}
