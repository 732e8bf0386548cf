package eu.dorrolix.app.ui.settings

import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.Saver

/**
 * Synchronises the holder's saver/value state with the current inputs and
 * re-registers the entry's [SaveableStateRegistry] provider if the registry or
 * key changed.
 *
 */
class SaveableHolderUpdateLambda(
    private val holder: SaveableHolder,
    private val saver: Saver<Any, Any>,
    private val registry: SaveableStateRegistry,
    private val key: String,
    private val value: Any?,
    private val inputs: Array<Any?>,
) : () -> Unit {
    override fun invoke() {
        val registryChanged = holder.registry != registry
        if (registryChanged) {
            holder.registry = registry
        }
        val keyChanged = holder.key != key
        if (keyChanged) {
            holder.key = key
        }
        // Saver, value and inputs are always overwritten. Only a key or registry change can
        // trigger re-registration.
        val changed = keyChanged || registryChanged
        holder.saver = saver
        holder.value = value
        holder.inputs = inputs
        val entry = holder.entry
        // Without an existing entry nothing is registered here, even when key or registry changed.
        if (entry != null && changed) {
            // Key or registry changed: unregister the old entry and register again.
            entry.unregister()
            // Cleared before register() so the holder stops referencing the unregistered entry.
            holder.entry = null
            holder.register()
        }
    }
}
