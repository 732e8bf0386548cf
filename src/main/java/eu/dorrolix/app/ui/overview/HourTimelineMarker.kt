package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

/**
 * Der Marker vor einer Legendenzeile in der übergebenen Farbe: bei
 * [bodyId] 0 ein schmaler Strich, sonst ein oben abgerundeter Rahmen.
 */
@Composable
fun HourTimelineMarker(bodyId: Int, color: Color) {
    // bodyId 0 draws a filled 16×2 dp bar like the heat line. Any other value draws a 16×8 dp
    // outline with rounded top corners and square bottom corners, like the window bracket.
    when (bodyId) {
        0 -> {
            Box(modifier = Modifier.size(16.dp, 2.dp).clip(RoundedCornerShape(1.dp)).background(color = color, shape = RectangleShape))
        }
        else -> {
            val modifier = Modifier.size(16.dp, 8.dp)
            val f = 2.dp
            val f1 = 0.dp
            val bracketShape = RoundedCornerShape(f, f, f1, f1)
            val solid = SolidColor(color)
            Box(modifier = modifier.border(1.dp, solid, bracketShape))
        }
    }
}
