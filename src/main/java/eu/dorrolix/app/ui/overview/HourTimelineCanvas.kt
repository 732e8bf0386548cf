/*
 * Paints a day of hours onto a DrawScope, one slot of slotWidth units per hour, where one unit is
 * 0.8 dp. The WBGT values set a shared vertical scale that the smoothed curve and the selection
 * dot both use. Layers go back to front: daylight shading, the window band with its bracket, the
 * highlighted-hours band with its strip, the filled curve, the per-hour rating bars with scores,
 * the selection marker, then the clock and temperature labels. Each later layer paints over the
 * earlier ones.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import eu.dorrolix.app.core.HourSummary
import eu.dorrolix.app.core.TrainingWindow
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.theme.Manrope
import eu.dorrolix.app.ui.theme.SignalColors
import kotlin.math.roundToInt

/**
 * Die Stundenleiste: Hitzewerte-Linie, Tageslicht und Sportfenster,
 * darunter ein Qualitätsbalken pro Stunde.
 */
class HourTimelineCanvas(private val selectedTime: String?, private val hours: List<HourSummary>, private val lineColor: Color, private val slotWidth: Int, private val scheme: ColorScheme, private val window: TrainingWindow?, private val bestTimes: List<String>, private val colors: SignalColors, private val measurer: TextMeasurer, private val selectedLabel: String, private val format: UnitFormat) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Every coordinate below is written in units and multiplied by px. The fixed y values,
        // from 16 to 141, fit inside the 150-unit height HourBand gives the canvas.
        val px = with(scope) { 0.8f.dp.toPx() }
        // Holds the index of the hour whose time equals selectedTime. It stays -1 when
        // selectedTime is null or matches no hour, and -1 turns off the selection marker and the
        // bold label.
        var index = -1
        if (selectedTime != null) {
            var i = 0
            for (next in hours) {
                if (next.time == selectedTime) {
                    index = i
                    break
                }
                i++
            }
        }

        // first() throws on an empty list, so callers must pass at least one hour.
        var minWbgt = hours.first().wbgt
        for (hour in hours) {
            minWbgt = minOf(minWbgt, hour.wbgt)
        }
        var maxWbgt = hours.first().wbgt
        for (hour in hours) {
            maxWbgt = maxOf(maxWbgt, hour.wbgt)
        }
        val mid = (minWbgt + maxWbgt) / 2

        // The span has a floor of 3.0, so a nearly flat day is not stretched to full height, and
        // 15% padding is added on each side. Example: min 24 and max 25 give mid 24.5, span 3 and
        // pad 0.45, so low is 22.55 and high is 26.45.
        val span = maxOf(maxWbgt - minWbgt, 3.0)
        val half = span / 2
        val pad = span * 0.15
        val low = mid - half - pad
        val high = mid + half + pad
        val slot = slotWidth.toFloat()
        var shadeIndex = 0
        for (hour in hours) {
            // Each daylight hour gets a faint column from y 32 to 98, which is the curve area.
            if (hour.isDaylight) {
                scope.drawRect(color = scheme.onSurface.copy(alpha = 0.05f), topLeft = Offset(shadeIndex * slot * px, 32f * px), size = Size(slot * px, 66f * px))
            }
            shadeIndex++
        }

        // A single band runs from the first to the last matching hour, so any gap between matches
        // is covered too. With no window, or no match, nothing is drawn.
        val windowIndices = hours.indices.filter { i ->
            window != null && window.times.contains(hours[i].time)
        }
        val windowFirst = windowIndices.firstOrNull()
        val windowLast = windowIndices.lastOrNull()
        if (windowFirst != null && windowLast != null) {
            // The band covers y 32 to 128, which is the curve and bar rows together. Example:
            // window hours at indices 2 to 4 with slot 45 give x 90 to 225 units.
            scope.drawRect(color = lineColor.copy(alpha = 0.1f), topLeft = Offset(windowFirst * slot * px, 32f * px), size = Size((windowLast - windowFirst + 1) * slot * px, 96f * px))
            val path = Path()
            // The bracket is an outline open at the bottom, rising from y 22 to 16 and inset 3
            // units on each side.
            val bracketLeft = (windowFirst * slot + 3f) * px
            val bracketBottom = 22f * px
            path.moveTo(bracketLeft, bracketBottom)
            val bracketTop = 16f * px
            path.lineTo(bracketLeft, bracketTop)
            val bracketRight = ((windowLast + 1) * slot - 3f) * px
            path.lineTo(bracketRight, bracketTop)
            path.lineTo(bracketRight, bracketBottom)
            scope.drawPath(path, lineColor, style = Stroke(with(scope) { 1.5f.dp.toPx() }))
        }
        // bestTimes is matched the same way, from first to last. Its band is painted over any
        // window band, so the two tints stack where they overlap.
        val bestIndices = hours.indices.filter { i ->
            bestTimes.contains(hours[i].time)
        }
        val bestFirst = bestIndices.firstOrNull()
        val bestLast = bestIndices.lastOrNull()
        if (bestFirst != null && bestLast != null) {
            scope.drawRect(color = scheme.onSurface.copy(alpha = 0.08f), topLeft = Offset(bestFirst * slot * px, 32f * px), size = Size((bestLast - bestFirst + 1) * slot * px, 96f * px))
            val bestLeft = (bestFirst * slot + 2f) * px
            // The strip is inset 2 units on each side and sits at y 27 to 31, just above the band
            // top at 32.
            val bestWidth = (bestLast - bestFirst + 1) * slot - 4f
            val bestWidthPx = bestWidth * px
            val bestRadius = 2f * px
            scope.drawRoundRect(color = scheme.onSurface, topLeft = Offset(bestLeft, 27f * px), size = Size(bestWidthPx, 4f * px), cornerRadius = CornerRadius(bestRadius, bestRadius))
        }

        val points = ArrayList<Offset>()
        var pointIndex = 0
        for (hour in hours) {
            // This maps low to y 92 and high to y 38, so a higher WBGT sits higher. With the
            // example scale, a WBGT of 24 gives 92 − (1.45 / 3.9) × 54 ≈ 71.9 units. x is the slot
            // centre.
            val y = (92f - (hour.wbgt - low) / (high - low) * 54f).toFloat() * px
            val x = (slot / 2f + pointIndex * slot) * px
            points.add(Offset(x, y))
            pointIndex++
        }
        val path = Path()
        // With a single hour, no curve and no fill are drawn.
        if (points.size >= 2) {
            val firstPoint = points.first()
            path.moveTo(firstPoint.x, firstPoint.y)
            if (points.size == 2) {
                path.lineTo(points[1].x, points[1].y)
            } else {
                // The path opens with a straight segment to the midpoint of the first two points.
                // With four points the path is: a line to mid(0,1), a curve via point 1 to
                // mid(1,2), a curve via point 2 to mid(2,3), then a line to point 3.
                val f = points[1].x + firstPoint.x
                val halving = 2f
                val startMidX = f / halving
                val startMidY = (points[1].y + firstPoint.y) / halving
                path.lineTo(startMidX, startMidY)
                val lastPointIndex = points.size - 1
                var controlIndex = 1
                // Jeder Punkt dient als Kontrollpunkt, die Kurve läuft durch die Mitten zum Folgepunkt.
                while (controlIndex < lastPointIndex) {
                    val p1 = points[controlIndex]
                    controlIndex++
                    val p2 = points[controlIndex]
                    val midX = (p2.x + p1.x) / halving
                    val midY = (p2.y + p1.y) / halving
                    path.quadraticBezierTo(p1.x, p1.y, midX, midY)
                }
                // The loop stops at the midpoint before the last point, so a straight segment ends
                // the path on the last point itself.
                val point = points.last()
                val endX = point.x
                val endY = point.y
                path.lineTo(endX, endY)
            }
        }
        if (points.size >= 2) {
            val fillPath = Path()
            fillPath.addPath(path)
            // The fill copies the curve and closes it along the baseline at y 92, the level of
            // low, back under the first point. It is painted before the stroke so the line stays
            // on top.
            val f = 92f * px
            val lastPoint = points.last()
            val lastX = lastPoint.x
            val firstOffset = points.first()
            val firstX = firstOffset.x
            fillPath.lineTo(lastX, f)
            fillPath.lineTo(firstX, f)
            fillPath.close()
            scope.drawPath(fillPath, lineColor.copy(alpha = 0.1f))
            scope.drawPath(path, lineColor, style = Stroke(width = with(scope) { 2.dp.toPx() }, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }

        var barIndex = 0
        for (hour in hours) {
            val summary = hour
            val rating = summary.rating
            val of = colors.of(rating)
            val f = barIndex * slot
            val barSlot = slot
            // Each bar is inset 1.5 units on each side, which leaves a 3-unit gap between
            // neighbours. Bars span y 100 to 128.
            val barWidth = (barSlot - 3f) * px
            val barRadiusX = 3f * px
            val barRadiusY = 3f * px
            scope.drawRoundRect(color = of, topLeft = Offset((1.5f + f) * px, 100f * px), size = Size(barWidth, 28f * px), cornerRadius = CornerRadius(barRadiusX, barRadiusY))
            val scoreText = summary.score.toString()
            val family = Manrope
            val sp = 12.sp
            val weight = FontWeight.Bold
            val on = colors.on(summary.rating)
            val label = scoreText
            // The score is centred in its bar, at y 114, in the colour colors.on gives for the
            // same rating as the bar.
            scope.centered(measurer, label, Offset((barSlot / 2f + f) * px, 114f * px), TextStyle(color = on, fontSize = sp, fontWeight = weight, fontFamily = family))
            barIndex++
        }

        if (index >= 0) {
            val f = (slot / 2f + index * slot) * px
            val dashColor = scheme.onSurface.copy(alpha = 0.5f)
            val lineTop = Offset(f, 32f * px)
            val lineBottom = Offset(f, 128f * px)
            val dash = PathEffect.dashPathEffect(floatArrayOf(with(scope) { 3.dp.toPx() }, with(scope) { 3.dp.toPx() }), 0f)
            scope.drawLine(dashColor, lineTop, lineBottom, with(scope) { 1.dp.toPx() }, pathEffect = dash)
            // The dot uses the same y mapping as the curve's data points.
            val selectedY = (92f - (hours[index].wbgt - low) / (high - low) * 54f).toFloat() * px
            // In this drawing order, the larger circle in surfaceContainerHighest, 2 dp wider,
            // leaves a ring around the 3.5 dp dot in lineColor.
            scope.drawCircle(scheme.surfaceContainerHighest, with(scope) { 3.5f.dp.toPx() } + with(scope) { 2.dp.toPx() }, Offset(f, selectedY))
            scope.drawCircle(lineColor, with(scope) { 3.5f.dp.toPx() }, Offset(f, selectedY))
        }

        // Every hour gets a label only when slots are at least 56 units wide; HourBand's 45 gives
        // every third hour. Example: with index 4 selected, hours 0, 3, 4, 6, 9 and so on are
        // labelled.
        val labelEvery = if (slot >= 56f) 1 else 3
        var labelIndex = 0
        for (hour in hours) {
            val summary = hour
            val isSelected = labelIndex == index
            // The selected hour is always labelled, whatever its index.
            if (isSelected || labelIndex % labelEvery == 0) {
                val f = (slot / 2f + labelIndex * slot) * px
                // Characters 11 to 15 are the HH:mm part of a yyyy-MM-ddTHH:mm stamp, and a
                // shorter time string throws. The selected hour shows selectedLabel instead.
                val clockText = if (isSelected) selectedLabel else summary.time.substring(11, 16)
                val clockY = 28f * px
                val family = Manrope
                val sp = 10.sp
                val weight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                val clockColor = if (isSelected) scheme.onSurface else scheme.onSurfaceVariant
                scope.centered(measurer, clockText, Offset(f, clockY), TextStyle(color = clockColor, fontSize = sp, fontWeight = weight, fontFamily = family))
                // The temperature row at y 141 rounds the value from format.tempShown to a whole
                // number and adds a degree sign.
                val tempText = format.tempShown(summary.tempC).roundToInt().toString() + "\u00b0"
                scope.centered(measurer, tempText, Offset(f, 141f * px), TextStyle(color = scheme.onSurfaceVariant, fontSize = 10.sp, fontWeight = FontWeight.Medium, fontFamily = family))
            }
            labelIndex++
        }
    }
}
