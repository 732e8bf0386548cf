package eu.dorrolix.app.ui.plan

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotIdSet
import androidx.compose.runtime.snapshots.SnapshotKt
import java.util.Locale

/* One-argument function object shared by several call sites; bodyId selects
 * the body, which forwards to the captured function. */
class ForwardingFunction(
    private val function: Function1<*, *>,
    private val bodyId: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        val body = function as (Any?) -> Any?
        return when (bodyId) {
            // Case 0 turns the result into a string, so the captured function must return a
            // Number.
            0 -> (body(value as Int) as Number).toInt().toString()
            1 -> body(value as Long)
            2 -> {
                val snapshot = body(value as SnapshotIdSet) as Snapshot
                // The new snapshot's id joins the shared open set under the global lock, so
                // concurrent snapshot creation cannot overwrite each other's updates.
                synchronized(SnapshotKt.lock) {
                    SnapshotKt.openSnapshots = SnapshotKt.openSnapshots.set(snapshot.snapshotId)
                }
                snapshot
            }
            else -> {
                // one decimal place, dropped when the rounded value is whole
                val r = ((body(value as Double) as Number).toDouble().let { d -> Math.round(d * 10) / 10.0 })
                // For example, 2.96 rounds to 3.0 and prints "3", while 2.34 becomes 2.3 and
                // prints "2.3" with a dot in every locale.
                if (r == kotlin.math.floor(r)) r.toInt().toString()
                else String.format(Locale.ROOT, "%.1f", r)
            }
        }
    }
}
