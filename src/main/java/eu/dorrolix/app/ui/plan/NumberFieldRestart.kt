/*
 * Stores the arguments of one number field call, and when invoked with a composer calls
 * RouteCardKt.NumberField again with the same values. The lowest bit of changedFlags is forced on
 * before it goes through updateChangedFlags, while defaultFlags is passed unchanged. The
 * changedArg given to invoke is ignored.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/** Recomposes a number field with its captured arguments. */
class NumberFieldRestart : Function2<Any?, Any?, Any?> {
    val value: String
    val label: String
    val onValue: (String) -> Unit
    val modifier: Modifier
    val enabled: Boolean
    val changedFlags: Int
    val defaultFlags: Int

    constructor(
        value: String,
        label: String,
        onValue: (String) -> Unit,
        modifier: Modifier,
        enabled: Boolean,
        changedFlags: Int,
        defaultFlags: Int
    ) {
        this.value = value
        this.label = label
        this.onValue = onValue
        this.modifier = modifier
        this.enabled = enabled
        this.changedFlags = changedFlags
        this.defaultFlags = defaultFlags
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as ComposerImpl
        // For example, changedFlags 4 becomes 4 or 1 = 5, and 5 is what updateChangedFlags
        // receives.
        val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
        RouteCardKt.NumberField(
            value,
            label,
            onValue,
            modifier,
            enabled,
            composer,
            updateChangedFlags,
            defaultFlags
        )
        return Unit
    }
}
