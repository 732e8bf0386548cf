/*
 * Turns each pointer gesture on the route map into either a drag of an existing chain point or the
 * addition of a new one. On touch-down, the nearest chain point within a 28 dp grab radius is
 * chosen. A miss becomes a tap that may call onAdd; a hit streams the finger position into
 * dragging and calls onMove once on release. Map and add permission are read from MutableState at
 * each gesture, and both callbacks receive model units, which are canvas pixels divided by the
 * scale.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.core.RouteMapModel

class RouteMapDragHandler(
    private val onMove: (index: Int, xPx: Float, yPx: Float) -> Unit,
    private val onAdd: (xPx: Float, yPx: Float) -> Unit,
    private val currentMap: MutableState<RouteMapModel>,
    private val dragging: MutableState<Pair<Int, Offset>?>,
    private val currentCanAdd: MutableState<Boolean>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        val hitSlop = 28.dp.toPx()
        awaitEachGesture {
            val down = awaitFirstDown()
            val map = currentMap.value
            val scale = size.width / map.width
            // Nächster Kettenpunkt, sofern er innerhalb des Greifradius liegt.
            val hit = map.chain
                .mapIndexed { index, point ->
                    index to distance(
                        point.x * scale,
                        point.y * scale,
                        down.position,
                    )
                }
                .minByOrNull { (_, dist) -> dist }
                ?.takeIf { (_, dist) -> dist <= hitSlop }
                ?.first

            // minByOrNull keeps the first of equal distances, so the lower index wins a tie; an
            // empty chain, or a nearest point beyond hitSlop, yields null.
            if (hit == null) {
                // Kein Punkt getroffen: Tippen fügt einen neuen Punkt hinzu.
                val up = waitForUpOrCancellation()
                // waitForUpOrCancellation returns null when the pointer is consumed or leaves the
                // bounds, so only a clean tap adds a point; at scale 3, an up at (300, 150) adds
                // at (100, 50).
                if (up != null && currentCanAdd.value) {
                    up.consume()
                    onAdd(
                        up.position.x / scale,
                        up.position.y / scale,
                    )
                }
                return@awaitEachGesture
            }

            down.consume()
            var last = down.position
            var moved = false
            drag(
                pointerId = down.id,
                onDrag = { change ->
                    change.consume()
                    last = change.position
                    moved = true
                    dragging.value = hit to change.position
                },
            )
            // The drag override is cleared before onMove is called.
            dragging.value = null
            // A press on a point that never moves calls neither callback.
            if (moved) {
                onMove(
                    hit,
                    last.x / scale,
                    last.y / scale,
                )
            }
        }
    }
}
