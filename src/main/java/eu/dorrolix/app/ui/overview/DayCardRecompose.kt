package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels

/**
 * Any bodyId below 0 or above 3 falls through to VerdictCard. The changed argument is accepted
 * only to match the call shape and is never stored.
 */
class DayCardRecompose(
    private val overview: DayOverview,
    private val labels: Labels,
    @Suppress("UNUSED_PARAMETER") changed: Int,
    private val bodyId: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * bodyId picks the composable: 0 and 1 both show DayOutlook, 2 and 3 both show HourTimeline.
     */
    private val content: @Composable () -> Unit = {
        when (bodyId) {
            0 -> {
                DayOutlook(overview, labels)
            }
            1 -> {
                DayOutlook(overview, labels)
            }
            2 -> {
                HourTimeline(overview, labels)
            }
            3 -> {
                HourTimeline(overview, labels)
            }

            else -> {
                VerdictCard(overview, labels)
            }
        }
    }

    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        // Runs the composable content on the caller's composer and forces it to recompose.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit).invoke(p1, 1)
    }
}
