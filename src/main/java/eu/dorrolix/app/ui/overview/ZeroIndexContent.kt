/*
 * Adapts a composable lambda to the composer function shape, calling it with zero change flags
 * when the composer executes and skipping its group otherwise.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl

internal class ZeroIndexContent(private val content: ComposableLambdaImpl) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        if (p1.shouldExecute(p2 and 0x0003 != 0x0002, p2 and 0x0001)) {
            content.invoke(p1, 0)
        } else {
            p1.skipToGroupEnd()
        }
    }
}
