/*
 * Re-runs one composable body when given a composer and changed flags: BodyMassField, an item of a
 * lazy list, an item of a lazy grid, or DefaultCursorHandle. Each constructor packs its captures
 * into number and target, and invoke casts them back for the body its bodyId selects, so the
 * stored target must have the type that body expects.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.foundation.lazy.LazyListInterval
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.grid.LazyGridInterval
import androidx.compose.foundation.lazy.grid.LazyGridItemProviderImpl
import androidx.compose.foundation.lazy.grid.LazyGridItemScopeImpl
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/* Two-argument (composer, changed) function object; bodyId selects the body. */
class BodyMassFieldRestart : (Any?, Any?) -> Any? {
    /**
     * Constructors fix bodyId: the first gives 0, the last gives 3, and the provider constructor
     * gives 1 or 2.
     */
    private val bodyId: Int
    private val number: Int
    private val target: Any?

    constructor(value: Int, onChange: Function1<*, *>, flags: Int) {
        bodyId = 0
        number = value
        target = onChange
    }

    /**
     * bodyId comes from the caller here. 1 expects a LazyListItemProviderImpl and 2 a
     * LazyGridItemProviderImpl, and index is the global item index.
     */
    constructor(provider: LazyLayoutItemProvider, index: Int, bodyId: Int) {
        this.bodyId = bodyId
        target = provider
        number = index
    }

    /**
     * flags goes into number and changed is dropped; invoke passes number on as the last argument
     * of DefaultCursorHandle.
     */
    constructor(modifier: Modifier, changed: Int, flags: Int) {
        bodyId = 3
        target = modifier
        number = flags
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (bodyId) {
            0 -> {
                val onChange = target as (Int) -> Unit
                // Bodies 0 and 3 ignore the incoming changed value and pass
                // Updater.updateChangedFlags(1) instead.
                BodyMassField(number, onChange, composer as ComposerImpl, Updater.updateChangedFlags(1))
            }
            1 -> {
                val provider = target as LazyListItemProviderImpl
                val c = composer as ComposerImpl
                val flags = changed as Int
                // The first argument is false only when the two low bits of changed equal 2; for
                // example, changed 6 gives 6 and 3 = 2. Bit 0 is passed as the second argument.
                if (c.shouldExecute(flags and 3 != 2, flags and 1)) {
                    val intervals = provider.intervalContent.intervals
                    // get finds the interval that holds the global index, and the item receives
                    // the index relative to that interval's start. With intervals starting at 0
                    // and 10, index 12 runs the second interval's item with 2.
                    val interval = intervals.get(number)
                    ((interval.value as LazyListInterval).item)
                        .invoke(provider.itemScope, number - interval.startIndex, c, 0)
                } else {
                    // Skipping keeps the group's previously composed content in place of running
                    // the item.
                    c.skipToGroupEnd()
                }
            }
            2 -> {
                val provider = target as LazyGridItemProviderImpl
                val c = composer as ComposerImpl
                val flags = changed as Int
                if (c.shouldExecute(flags and 3 != 2, flags and 1)) {
                    val intervals = provider.intervalContent.intervals
                    val interval = intervals.get(number)
                    ((interval.value as LazyGridInterval).item)
                        .invoke(LazyGridItemScopeImpl, number - interval.startIndex, c, 6)
                } else {
                    c.skipToGroupEnd()
                }
            }
            else -> {
                val m = target as Modifier
                AndroidCursorHandle_androidKt.DefaultCursorHandle(
                    m, composer as ComposerImpl, Updater.updateChangedFlags(1), number)
            }
        }
        return Unit
    }
}
