/*
 * Serves as one callable whose bodyId picks one of four jobs: drawing a horizontal midline with
 * vertical lines at both side edges, drawing a tinted cursor handle over cached content, writing
 * cursor handle info into semantics, or resuming a frame awaiter with a frame time. The argument
 * arrives as Any and each branch casts it to the type it needs, so each bodyId must be paired with
 * the matching receiver or the cast throws ClassCastException. The file-level suppression allows
 * use of Compose members that are internal to their modules, such as Handle, createHandleImage and
 * FrameAwaiter.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package eu.dorrolix.app.ui.plan

import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.SelectionHandleAnchor
import androidx.compose.foundation.text.selection.SelectionHandleInfo
import androidx.compose.foundation.text.selection.SelectionHandleInfoKey
import androidx.compose.foundation.text.selection.createHandleImage
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class MidlineDraw(
    private val bodyId: Int,
    private val value: Long,
) : (Any) -> Any {

    /**
     * bodyId selects the behaviour, and value is read differently per branch: raw colour bits (0
     * and 1), packed offset bits (2), or frame time (all others).
     */
    override fun invoke(value: Any): Any = when (bodyId) {
        0 -> {
            // All three strokes are 2 dp wide; for a 200 x 40 px area the midline runs from (0,
            // 20) to (200, 20), and the edge lines run from (0, 0) to (0, 40) and from (200, 0) to
            // (200, 40).
            val scope = value as DrawScope
            scope.drawLine(
                color = Color(this.value.toULong()),
                start = Offset(0f, scope.size.height / 2f),
                end = Offset(scope.size.width, scope.size.height / 2f),
                strokeWidth = scope.px(2f),
            )
            scope.drawLine(
                color = Color(this.value.toULong()),
                start = Offset(0f, 0f),
                end = Offset(0f, scope.size.height),
                strokeWidth = scope.px(2f),
            )
            scope.drawLine(
                color = Color(this.value.toULong()),
                start = Offset(scope.size.width, 0f),
                end = Offset(scope.size.width, scope.size.height),
                strokeWidth = scope.px(2f),
            )
        }

        1 -> {
            val scope = value as CacheDrawScope
            // The handle image is sized from half the width, so an area 24 px wide gives radius
            // 12; it is built once per cache pass, not on every draw.
            val radius = scope.size.width / 2f
            val cursor = scope.createHandleImage(radius)
            val tint = BlendModeColorFilter(Color(this.value.toULong()), BlendMode.SrcIn)
            // Content is drawn first and the handle on top; SrcIn keeps the image's alpha but
            // replaces its colour with the tint.
            scope.onDrawWithContent {
                drawContent()
                drawImage(image = cursor, colorFilter = tint)
            }
        }

        2 -> {
            value as SemanticsPropertyReceiver
            // Offset(Long) reads this.value as packed x and y bits, so no unpacking is needed
            // here.
            value[SelectionHandleInfoKey] = SelectionHandleInfo(
                handle = Handle.Cursor,
                position = Offset(this.value),
                anchor = SelectionHandleAnchor.Middle,
                visible = true,
            )
            Unit
        }

        else -> {
            @Suppress("UNCHECKED_CAST")
            val frameAwaiter = value as BroadcastFrameClock.FrameAwaiter<Any?>
            // Nothing happens unless both onFrame and the continuation are present; runCatching
            // hands any exception from onFrame to the continuation as a failure instead of
            // throwing it here.
            val onFrame = frameAwaiter.onFrame
            if (onFrame != null) {
                val continuation = frameAwaiter.continuation
                if (continuation != null) {
                    continuation.resumeWith(
                        runCatching { onFrame(this.value) },
                    )
                }
            }
            Unit
        }
    }
}
