/*
 * Adapts a call taking a composer and an int into a FeedbackCard call on DiaryScreenKt, forwarding
 * the six stored values unchanged.
 */
package eu.dorrolix.app.ui.diary

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class DiaryFeedbackCardContent(
    val overview: DayOverview,
    val lead: String,
    val labels: Labels,
    val feedback: List<*>,
    val existingText: String,
    val onAction: Function1<*, *>,
    // Present in the constructor signature but not read
    changedFlags: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(
        p1: ComposerImpl,
        p2: Int,
    ) {
        // p2 is not read; the changed flags passed on are always Updater.updateChangedFlags(1).
        DiaryScreenKt.FeedbackCard(
            overview,
            lead,
            labels,
            feedback,
            existingText,
            onAction,
            p1,
            Updater.updateChangedFlags(1),
        )
    }
}
