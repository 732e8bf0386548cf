package eu.dorrolix.app.ui.plan

import android.content.Context
import androidx.compose.animation.core.AnimationVector1D
// import androidx.compose.animation.core.FloatToVector
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** bodyId 0 and 1 launch the calendar export; any other id updates an infinite transition's target values. */
class CalendarExportAction(
    private val exportScope: Any?,
    private val exportContext: Any?,
    private val calendarBuilder: Any?,
    private val failedState: Any?,
    private val bodyId: Int,
) : (() -> Unit) {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke() {
        when (bodyId) {
            // Ids 0 and 1 both launch calendarCardExport on the captured scope. They differ only
            // in the third argument: false for 0 and true for 1.
            0 -> (exportScope as CoroutineScope).launch(block = calendarCardExport(
                exportContext as Context,
                calendarBuilder as suspend (Boolean) -> String,
                false,
                failedState as MutableState<Boolean>,
            ))
            1 -> (exportScope as CoroutineScope).launch(block = calendarCardExport(
                exportContext as Context,
                calendarBuilder as suspend (Boolean) -> String,
                true,
                failedState as MutableState<Boolean>,
            ))
            /* The id else copies compose animation-core's InfiniteTransition.animateValue update; the library serves it.
            else -> {
                val initial = i0 as Float
                val state = i1 as InfiniteTransition.TransitionAnimationState<Float, AnimationVector1D>
                val target = i2 as Float
                // The animation is rebuilt only when the initial or target value differs. Repeated
                // calls with unchanged values leave the running animation untouched.
                if (initial != state.initialValue || target != state.targetValue) {
                    state.initialValue = initial
                    state.targetValue = target
                    state.animation = TargetBasedAnimation(
                        animationSpec = i3 as InfiniteRepeatableSpec<Float>,
                        typeConverter = FloatToVector,
                        initialValue = initial,
                        targetValue = target,
                        initialVelocity = null,
                    )
                    // After a new animation is set, the transition is flagged to refresh its
                    // children. The state is marked unfinished and set to start on the next frame,
                    // so it plays the new values from the beginning.
                    state.`this$0`.`refreshChildNeeded$delegate`.value = true
                    state.isFinished = false
                    state.startOnTheNextFrame = true
                }
            }
            */
        }
    }
}
