/*
 * Paints the route overview back to front: the surface background, the basemap tiles, a wide
 * outline underlay, the route line, the optional draggable chain points, and last the marks with
 * their score pills and start and end labels. A single scale factor taken from the canvas width
 * multiplies every model coordinate. Stroke widths and radii come from dp, so they keep their
 * on-screen size, but pill sizes grow with the scale. The selection has the same index-and-offset
 * shape that RouteMapDragHandler writes while a point is dragged.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.toComposePathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.graphics.DashPathEffect
import eu.dorrolix.app.core.RouteMapModel
import eu.dorrolix.app.ui.theme.SignalColors
import kotlin.math.roundToInt

/** dp → px im DrawScope-Kontext. */
internal fun DrawScope.px(dp: Float): Float = dp.dp.toPx()

/**
 * Zeichnet den Routen-Überblick.
 * Logische Modell-Px × Skalierung = Canvas-Px.
 */
class RouteMapCanvasDraw(
    private val model: RouteMapModel,
    private val scheme: ColorScheme,
    private val bitmaps: Map<String, ImageBitmap>,
    private val dimmed: Boolean,
    private val colors: SignalColors,
    private val showChain: Boolean,
    private val selection: MutableState<Pair<Int, Offset>?>,
    private val measurer: TextMeasurer,
    private val startLabel: String,
    private val endLabel: String,
) : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        // Only the width sets the scale, and both axes share it; with model width 400 on a 1200 px
        // canvas the scale is 3, so model point (100, 50) lands at (300, 150).
        val scale = scope.size.width / model.width
        val muted = scheme.onSurfaceVariant

        // — Basemap-Kacheln (gedimmt oder normal) —
        scope.drawRect(scheme.surface)
        for (tile in model.tiles) {
            // Tiles whose key has no bitmap are skipped, which leaves the surface fill showing
            // there.
            val bitmap = bitmaps[tile.key] ?: continue
            // Each edge is rounded separately, so one extra pixel on width and height makes
            // neighbouring tiles overlap instead of leaving seams; a 256-unit tile at scale 1.3
            // becomes 332.8 and is drawn 334 px wide.
            val tileSize = tile.size * scale
            scope.drawImage(
                image = bitmap,
                dstOffset = IntOffset(
                    (tile.left * scale).roundToInt(),
                    (tile.top * scale).roundToInt(),
                ),
                dstSize = IntSize(tileSize.roundToInt() + 1, tileSize.roundToInt() + 1),
                alpha = if (dimmed) 0.4f else 0.7f,
            )
        }

        // — Umriss als breite Unterlage in Flächenfarbe —
        scope.drawPath(
            polyline(model.outline, scale),
            scheme.surface,
            style = Stroke(scope.px(6f), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
        // — Routenlinie: je Segment in Bewertungsfarbe; gestrichelt bei Luftlinie.
        //   Ohne Segmente wird der Umriss in Primärfarbe gezeichnet. —
        val lineEffect = if (model.straightLine) {
            // A straight-line route is drawn with 7 dp dashes and 5 dp gaps from phase 0; the
            // Android effect is wrapped for Compose, and the same stroke also dashes the outline
            // fallback.
            val path =
                DashPathEffect(floatArrayOf(scope.px(7f), scope.px(5f)), 0f)
            path.toComposePathEffect()
        } else {
            null
        }
        val lineStyle = Stroke(
            scope.px(3.5f),
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
            pathEffect = lineEffect,
        )
        if (model.segments.isEmpty()) {
            scope.drawPath(polyline(model.outline, scale), scheme.primary, style = lineStyle)
        } else {
            // Segmente ohne Bewertung (rating == null) werden neutral gezeichnet.
            for (segment in model.segments) {
                // Segments are drawn in list order, so a later segment covers an earlier one where
                // they overlap.
                val color = segment.rating?.let { colors.of(it) } ?: muted.copy(alpha = 0.4f)
                scope.drawPath(polyline(segment.line, scale), color, style = lineStyle)
            }
        }

        // — Verschiebbare Streckenpunkte; der gezogene Punkt folgt dem Finger. —
        if (showChain) {
            for ((index, point) in model.chain.withIndex()) {
                // When the selection index matches, its offset is used as it is, because it is
                // already in canvas pixels; otherwise the model point is scaled. With selection
                // (2, (50, 60)), point 2 is drawn at (50, 60).
                val center = selection.value
                    ?.takeIf { it.first == index }
                    ?.second
                    ?: Offset(point.x * scale, point.y * scale)
                // Three layers share the 14 dp radius: a mostly opaque surface disc hides the line
                // beneath, a faint primary fill tints it, and a 2.5 dp primary ring outlines it.
                scope.drawCircle(scheme.surface.copy(alpha = 0.85f), scope.px(14f), center)
                scope.drawCircle(scheme.primary.copy(alpha = 0.15f), scope.px(14f), center)
                scope.drawCircle(
                    scheme.primary,
                    scope.px(14f),
                    center,
                    style = Stroke(scope.px(2.5f)),
                )
            }
        }

        // — Markierungen: Punkt auf der Linie, bei Versatz mit Verbinder zur Pille —
        for ((index, slot) in model.marks.withIndex()) {
            val dot = slot.rating?.let { colors.of(it) } ?: scheme.surfaceVariant
            // The dot and the pill share x; the dot sits at anchorY on the line and the pill at y,
            // with a 1 dp connector between them only for displaced slots.
            val x = slot.x * scale
            val anchor = Offset(x, slot.anchorY * scale)
            if (slot.displaced) {
                scope.drawLine(
                    muted.copy(alpha = 0.6f),
                    anchor,
                    Offset(x, slot.y * scale),
                    scope.px(1f),
                )
            }
            // Punkt mit Ring in Flächenfarbe am Ankerpunkt.
            scope.drawCircle(scheme.surface, scope.px(4.5f), anchor)
            scope.drawCircle(dot, scope.px(3f), anchor)

            // — Pille in Bewertungsfarbe mit Punktzahl —
            val pillW = (if ((slot.score ?: 0) >= 100) 27 else 21) * scale
            // A missing score counts as 0. At scale 3, a score of 120 gives an 81 x 54 px pill and
            // a score of 85 a 63 x 54 px pill.
            val pillH = 18 * scale
            val top = slot.y * scale - pillH / 2
            val left = x - pillW / 2
            // The surface halo is 2 raw pixels larger on each side, and a corner radius of half
            // the height rounds both ends fully.
            scope.drawRoundRect(
                scheme.surface,
                Offset(left - 2, top - 2),
                Size(pillW + 4, pillH + 4),
                CornerRadius(pillH / 2 + 2),
            )
            scope.drawRoundRect(
                dot,
                Offset(left, top),
                Size(pillW, pillH),
                CornerRadius(pillH / 2),
            )
            // A missing score shows an en dash, and an unrated slot uses the muted text colour.
            val label = slot.score?.toString() ?: "–"
            val labelColor =
                slot.rating?.let { colors.on(it) } ?: muted
            centeredText(
                scope,
                measurer,
                label,
                Offset(x, slot.y * scale),
                TextStyle(labelColor, fontSize = 11.sp, fontWeight = FontWeight.Bold),
                null,
            )

            // — Start/Ziel: Beschriftung —
            val labelStyle = TextStyle(
                scheme.onSurface,
                fontSize = 9.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The start text sits 8 dp above the first pill and the end text 8 dp below the last
            // one; with a single mark only the start label appears, because the branches exclude
            // each other.
            if (index == 0) {
                centeredText(
                    scope,
                    measurer,
                    startLabel,
                    Offset(x, top - scope.px(8f)),
                    labelStyle,
                    scheme.surface,
                )
            } else if (index == model.marks.lastIndex) {
                centeredText(
                    scope,
                    measurer,
                    endLabel,
                    Offset(x, top + pillH + scope.px(8f)),
                    labelStyle,
                    scheme.surface,
                )
            }
        }
    }
}
