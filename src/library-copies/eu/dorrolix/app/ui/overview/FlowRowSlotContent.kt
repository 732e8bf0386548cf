/*
 * Wraps a flow row slot lambda so that a composer either runs it inside the flow row scope or
 * skips its group.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.layout.FlowRowScopeInstance
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl

internal class FlowRowSlotContent(private val content: ComposableLambdaImpl) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        // shouldExecute is told whether the low two flag bits differ from 2, and is also given bit
        // 0.
        if (p1.shouldExecute(p2 and 0x0003 != 0x0002, p2 and 0x0001)) {
            // Runs the slot content in the flow row scope
            content.invoke(FlowRowScopeInstance, p1, 6)
        } else {
            p1.skipToGroupEnd()
        }
    }
}
