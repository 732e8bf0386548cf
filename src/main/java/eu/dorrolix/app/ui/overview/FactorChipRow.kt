/*
 * Draws one small rounded chip per factor key, in list order, using the chip color for the text
 * and, at 15 percent alpha, for the fill.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import eu.dorrolix.app.core.Labels

/** Text style of the small chips. */
private val micro = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.SemiBold)

internal class FactorChipRow(
    private val factors: List<String>,
    private val labels: Labels?,
    private val color: Color,
) {
    @Composable
    operator fun invoke() {
        // An empty list draws nothing, and a key that appears twice draws two chips.
        for (factor in factors) {
            // Falls back to the raw factor key when no label is known
            val text = labels?.factor?.get(factor) ?: factor
            val style = micro
            val shape = RoundedCornerShape(8.0.dp)
            // Clipping before the background rounds its 8 dp corners, and padding after the
            // background keeps the text 8 dp from the sides and 4 dp from the top and bottom
            // inside the tint.
            val modifier = Modifier.clip(shape).background(color.copy(alpha = 0.15f), RectangleShape).padding(horizontal = 8.0.dp, vertical = 4.0.dp)
            Text(text, modifier, color = color, style = style)
        }
    }
}
