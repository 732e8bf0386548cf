/*
 * Backs several unrelated callbacks with one class. Each constructor stores up to four values plus
 * a bodyId, and invoke casts them back and runs that id's branch. Branches 0, 6 and the default
 * filter typed text into a MutableState and pass a parsed number to a callback. Branches 1 and 3
 * react to each animation frame, 2 advances an infinite transition to a frame time, 4 records the
 * size of a prefetched grid item, and 5 starts a text input session for a focused field.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.ArcSplineKt
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.foundation.gestures.MouseWheelScrollableKt
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.`ScrollingLogic$nestedScrollScope$1`
import androidx.compose.foundation.lazy.grid.LazyGridMeasureResult
import androidx.compose.foundation.lazy.layout.PrefetchHandleProvider
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TextInputService
import androidx.compose.ui.text.input.TextInputSession
import androidx.profileinstaller.DeviceProfileWriter
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.settings.parseNumberField
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/* One-argument function object with four captured values; bodyId selects the body. */
class TextFieldChange : (Any?) -> Any? {
    /**
     * The slots are positional. Each constructor fills them in a fixed order that the matching
     * branch of invoke casts back, so the slots and bodyId must stay in step.
     */
    private val bodyId: Int
    private val first: Any?
    private val second: Any?
    private val third: Any?
    private val fourth: Any?

    constructor(
        animatable: Animatable<*, *>,
        endState: AnimationState<*, *>,
        block: Function1<*, *>?,
        clampingNeeded: Ref.BooleanRef,
    ) {
        // Animation-frame body: first holds the optional per-frame block, second the end state,
        // third the animatable and fourth the flag raised when the value had to be clamped.
        bodyId = 1
        third = animatable
        second = endState
        first = block
        fourth = clampingNeeded
    }

    constructor(
        toolingOverride: MutableState<*>,
        transition: InfiniteTransition,
        durationScale: Ref.FloatRef,
        scope: CoroutineScope,
    ) {
        // Infinite-transition body: fourth is the scope whose coroutine context supplies the
        // duration scale, and third remembers the scale seen at the last restart.
        bodyId = 2
        second = toolingOverride
        first = transition
        third = durationScale
        fourth = scope
    }

    /**
     * The caller supplies bodyId, and the slot types must fit the branch for that id.
     */
    constructor(first: Any?, third: Any?, second: Any?, fourth: Any?, bodyId: Int) {
        // The parameters arrive as first, third, second, fourth, so a caller that passes values in
        // slot order swaps the second and third slots.
        this.bodyId = bodyId
        this.first = first
        this.third = third
        this.second = second
        this.fourth = fourth
    }

    constructor(
        sizes: ArrayList<*>?,
        prefetchIndex: Ref.IntRef,
        items: List<*>,
        flags: Int,
        result: LazyGridMeasureResult,
    ) {
        // This constructor takes no bodyId; flags is not stored.
        bodyId = 4
        // Branch 4 appends to sizes and increments prefetchIndex, so the caller sees both change
        // after each call.
        first = sizes
        third = prefetchIndex
        second = items
        fourth = result
    }

    constructor(
        onValue: Function1<*, *>,
        text: MutableState<*>,
        transform: Any?,
        range: ClosedRange<*>,
        bodyId: Int,
    ) {
        // Suits branches 0, 6 and the default, whose casts expect the callback first, the text
        // state second, a transform or UnitFormat third and a range fourth.
        this.bodyId = bodyId
        first = onValue
        second = text
        third = transform
        fourth = range
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        return when (bodyId) {
            0 -> {
                val f = first as (Any?) -> Any?
                val text = second as MutableState<String>
                // Keeps only digits and at most four of them, so "1a2345" becomes "1234". The
                // filtered text is stored even when parsing then fails.
                text.value = (value as String).filter { it.isDigit() }.take(4)
                when {
                    // A blank result, which after filtering means empty, passes null to f.
                    // Otherwise f runs only when parseOverrideField returns non-null; a null
                    // result calls nothing.
                    text.value.isBlank() -> f(null)
                    else -> parseOverrideField(third as (Int) -> Int, fourth as IntRange, text.value)
                        ?.let { parsed -> f(parsed) }
                }
                Unit
            }
            1 -> {
                val anim = third as Animatable<Any?, *>
                val endState = second as AnimationState<Any?, *>
                val block = first as ((Any?) -> Any?)?
                val clampingNeeded = fourth as Ref.BooleanRef
                val animationScope = value as AnimationScope<Any?, *>
                ArcSplineKt.updateState(animationScope, anim.internalState)
                // The frame's value is checked against the animatable's bounds after its state has
                // been updated from the frame.
                val clamped = anim.clampToBounds(animationScope.value)
                // When clamping changed the value, the clamped value goes into both the animatable
                // and the end state, and the block still sees the animatable. The animation is
                // then cancelled and clampingNeeded is set for the caller to read.
                if (clamped != animationScope.value) {
                    anim.internalState.value = clamped
                    endState.value = clamped
                    block?.invoke(anim)
                    animationScope.cancelAnimation()
                    clampingNeeded.element = true
                } else {
                    block?.invoke(anim)
                }
                Unit
            }
            2 -> {
                val toolingOverride = second as MutableState<State<*>?>
                val transition = first as InfiniteTransition
                val firstFrameScale = third as Ref.FloatRef
                val scope = fourth as CoroutineScope
                val playTime = value as Long
                // A tooling override, when present, replaces the play time used for progress,
                // while a restart still takes its start time from playTime.
                val frameTime = toolingOverride.value?.let { (it.value as Number).toLong() } ?: playTime
                val animations = transition._animations
                // Restarts when no start time exists yet (Long.MIN_VALUE) or the scope's duration
                // scale differs from the last one seen. The start becomes this frame, and every
                // animation re-bases its offset on its next update.
                if (transition.startTimeNanos == Long.MIN_VALUE ||
                    firstFrameScale.element != ArcSplineKt.getDurationScale(scope.coroutineContext)
                ) {
                    transition.startTimeNanos = playTime
                    animations.forEach { anim -> anim.startOnTheNextFrame = true }
                    firstFrameScale.element = ArcSplineKt.getDurationScale(scope.coroutineContext)
                }
                val durationScale = firstFrameScale.element
                // A scale of 0 jumps every animation to its target value and marks it to start
                // again. This path leaves isRunning untouched.
                if (durationScale == 0f) {
                    animations.forEach {
                        val anim = it as InfiniteTransition.TransitionAnimationState<Any?, *>
                        anim.value = anim.animation.mutableTargetValue
                        anim.startOnTheNextFrame = true
                    }
                } else {
                    // Elapsed time is divided by the scale. For example, 1,000,000,000 ns since
                    // start with a scale of 2 gives 500,000,000 ns of animation time.
                    val playTimeNanos = ((frameTime - transition.startTimeNanos) / durationScale).toLong()
                    var allFinished = true
                    animations.forEach {
                        val anim = it as InfiniteTransition.TransitionAnimationState<Any?, *>
                        if (!anim.isFinished) {
                            anim.`this$0`.refreshChildNeeded = false
                            // An animation marked to start takes the current play time as its
                            // offset, so its own elapsed time begins at 0.
                            if (anim.startOnTheNextFrame) {
                                anim.startOnTheNextFrame = false
                                anim.playTimeNanosOffset = playTimeNanos
                            }
                            val elapsed = playTimeNanos - anim.playTimeNanosOffset
                            anim.value = anim.animation.getValueFromNanos(elapsed)
                            anim.isFinished = anim.animation.isFinishedFromNanos(elapsed)
                        }
                        if (!anim.isFinished) {
                            allFinished = false
                        }
                    }
                    // isRunning stays true while any animation is still unfinished.
                    transition.isRunning = !allFinished
                }
                Unit
            }
            3 -> {
                val previousValue = first as Ref.FloatRef
                val block = third as DeviceProfileWriter
                val scrollingLogic = second as `ScrollingLogic$nestedScrollScope$1`
                val shouldStop = fourth as (Float) -> Boolean
                val animationScope = value as AnimationScope<*, *>
                // difference is how far the animated value has moved past the last dispatched
                // value.
                val difference = (animationScope.value as Number).toFloat() - previousValue.element
                // A low delta is not dispatched and previousValue stays the same, so small moves
                // add up over frames until one is large enough to dispatch.
                if (!MouseWheelScrollableKt.isLowScrollingDelta(difference)) {
                    // If difference minus the value returned by the dispatch is not low, the
                    // animation is cancelled at once and previousValue is not advanced.
                    if (!MouseWheelScrollableKt.isLowScrollingDelta(
                            difference - block.dispatchMouseWheelScroll(scrollingLogic, difference))
                    ) {
                        animationScope.cancelAnimation()
                        return Unit
                    }
                    previousValue.element += difference
                }
                // shouldStop sees the total dispatched so far and runs on every frame that was not
                // cancelled above, including frames with a low delta.
                if (shouldStop(previousValue.element)) {
                    animationScope.cancelAnimation()
                }
                Unit
            }
            4 -> {
                val sizes = first as MutableList<Any?>?
                val prefetchIndex = third as Ref.IntRef
                val items = second as List<*>
                val lazyGridMeasureResult = fourth as LazyGridMeasureResult
                val request = value as PrefetchHandleProvider.HandleAndRequestImpl
                // A request without a precompose handle counts as zero placeables and adds 0.
                val placeablesCount = request.precomposeHandle?.placeablesCount ?: 0
                var sum = 0
                // Sums sizes along the main axis: heights for a vertical grid and widths
                // otherwise. For example, two placeables 40 and 60 tall in a vertical grid add
                // 100.
                for (i in 0 until placeablesCount) {
                    sum += if (lazyGridMeasureResult.orientation == Orientation.Vertical) {
                        request.precomposeHandle?.getSize(i)?.height ?: 0
                    } else {
                        request.precomposeHandle?.getSize(i)?.width ?: 0
                    }
                }
                // When sizes is null the sum is dropped, but the index below still advances.
                sizes?.add(sum)
                // prefetchIndex stops growing once it equals items.size.
                if (prefetchIndex.element != items.size) {
                    prefetchIndex.element++
                }
                Unit
            }
            5 -> {
                val state = first as LegacyTextFieldState
                val inputService = third as TextInputService
                val textFieldValue = second as TextFieldValue
                val imeOptions = fourth as ImeOptions
                // Input starts only for a focused field. In either case the returned
                // DisposableEffectResult does nothing on dispose.
                if (state.hasFocus) {
                    val compositionEditOpProcessor = state.processor
                    val onValueChange = state.onValueChange
                    val onImeActionPerformed = state.onImeActionPerformed
                    // objectRef starts empty and is filled only after the session exists, so the
                    // edit callback built from it can reach the session once input has begun.
                    val objectRef = Ref.ObjectRef<TextInputSession?>()
                    val onEditCommand = RouteCardKtLambda2(compositionEditOpProcessor, onValueChange, objectRef, 6)
                    val platformTextInputService = inputService.platformTextInputService
                    platformTextInputService.startInput(
                        textFieldValue, imeOptions, onEditCommand, onImeActionPerformed)
                    val textInputSession = TextInputSession(inputService, platformTextInputService)
                    // The new session is recorded both as the service's current session and on the
                    // field state.
                    inputService._currentInputSession.set(textInputSession)
                    objectRef.element = textInputSession
                    state.inputSession = textInputSession
                }
                object : DisposableEffectResult {
                    override fun dispose() {}
                }
            }
            6 -> {
                val f = first as (Any?) -> Any?
                val text = second as MutableState<String>
                // Keeps up to three digits, so "8a05" becomes "805", and stores them even when
                // parsing fails.
                text.value = (value as String).filter { it.isDigit() }.take(3)
                val targetKg = parseBodyMassField(third as UnitFormat, fourth as IntRange, text.value)
                // A null result from parseBodyMassField skips the callback, so f only ever
                // receives a parsed value.
                if (targetKg != null) f(targetKg)
                Unit
            }
            else -> {
                val f = first as (Any?) -> Any?
                val text = second as MutableState<String>
                // Keeps digits, dots and commas up to five characters, so "12,5kg" becomes "12,5".
                // The callback below runs only when parseNumberField returns non-null.
                text.value = (value as String).filter { it.isDigit() || it == '.' || it == ',' }.take(5)
                parseNumberField(third as (Double) -> Double, fourth as ClosedFloatingPointRange<Double>, text.value)
                    ?.let { parsed -> f(parsed) }
                Unit
            }
        }
    }
}
