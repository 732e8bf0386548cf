/*
 * Each of the three classes stores a callback and an index when it is created, and when it is
 * invoked with no arguments it calls the callback with that index.
 */
package eu.dorrolix.app.ui.plan

/** Ruft den Callback mit dem beim Erzeugen festgelegten Index auf. */
internal class IndexCallback(
    private val callback: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        callback(index)
    }
}

internal class IndexCallbackB(
    private val callback: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        callback(index)
    }
}

internal class IndexCallbackC(
    private val callback: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        callback(index)
    }
}
