package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.ui.theme.SignalColors

/**
 * Das kleine Kästchen vor den Legendenzeilen: bei [bodyId] 0 eine hohe,
 * blasse Fläche für das Tageslicht, sonst ein flacher, voller Streifen für
 * die Einheit.
 */
@Composable
fun HourTimelineFill(scheme: ColorScheme, bodyId: Int) {
    // bodyId 0 draws a 10 dp tall swatch at 10% onSurface. Any other value draws a solid 4 dp
    // onSurface strip. Only 0 and non-zero are told apart.
    when (bodyId) {
        0 -> {
            Box(modifier = Modifier.size(16.dp, 10.dp).clip(RoundedCornerShape(2.dp)).background(color = scheme.onSurface.copy(alpha = 0.1f), shape = RectangleShape))
        }
        else -> {
            Box(modifier = Modifier.size(16.dp, 4.dp).clip(RoundedCornerShape(2.dp)).background(color = scheme.onSurface, shape = RectangleShape))
        }
    }
}

/** The hour-quality swatch of the legend: a 16×10 dp box in the "gut" colour. */
@Composable
fun ScoreSwatch(colors: SignalColors) =
    Box(Modifier.size(16.dp, 10.dp).clip(RoundedCornerShape(2.dp)).background(colors.gut, RectangleShape))
