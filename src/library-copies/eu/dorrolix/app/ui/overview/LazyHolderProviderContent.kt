/*
 * Wraps a lazy layout content lambda so that invoking it with a composer calls
 * LazySaveableStateHolderProvider again with that same content, passing flags derived from the
 * constant 7 instead of the incoming ones.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.lazy.layout.LazySaveableStateHolderProvider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags

internal class LazyHolderProviderContent(private val content: ComposableLambdaImpl) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        // Restarts the provider with the flags it was first called with
        LazySaveableStateHolderProvider(content, p1, updateChangedFlags(7))
    }
}
