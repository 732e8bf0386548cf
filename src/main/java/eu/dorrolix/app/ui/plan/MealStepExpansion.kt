package eu.dorrolix.app.ui.plan

// import androidx.compose.foundation.text.input.internal.AndroidLegacyPlatformTextInputServiceAdapter
import androidx.compose.runtime.mutableStateOf
import eu.dorrolix.app.core.MealStep

class MealStepExpansion : () -> Any? {
    private val bodyId: Int
    private val flag: Boolean
    private val target: Any?

    constructor(bodyId: Int, target: Any?, flag: Boolean) {
        this.bodyId = bodyId
        this.flag = flag
        this.target = target
    }

    constructor(onChange: Function1<*, *>, flag: Boolean) {
        bodyId = 2
        target = onChange
        this.flag = flag
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (bodyId) {
        // the "during" step starts expanded
        0 -> { mutableStateOf(flag || (target as MealStep).id == "during") }
        1 -> {
            // The captured action runs only when flag is set.
            if (flag) {
                (target as () -> Any?).invoke()
            }
            Unit
        }
        2 -> {
            // The inverted flag is reported, so each call toggles the value.
            val onChange = target as (Any?) -> Any?
            onChange(!flag)
            Unit
        }
        /* The id else copies compose foundation's stylus-handwriting trigger; the library serves it.
        else -> {
            // tryEmit never suspends, and nothing happens when no trigger is set.
            if (flag) {
                (target as AndroidLegacyPlatformTextInputServiceAdapter).stylusHandwritingTrigger
                    ?.tryEmit(Unit)
            }
            Unit
        }
        */
        else -> Unit
    }
}
