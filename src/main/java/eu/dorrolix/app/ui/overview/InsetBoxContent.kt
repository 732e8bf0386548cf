package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags

/**
 * p2 is unused here too. The fixed flags 7 are replayed on every restart.
 */
internal class InsetBoxContent(private val content: ComposableLambdaImpl) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        // Restarts the inset box with the flags it was first called with
        InsetBox(content, p1, updateChangedFlags(7))
    }
}
