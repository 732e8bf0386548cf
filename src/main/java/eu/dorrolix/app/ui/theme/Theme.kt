package eu.dorrolix.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import eu.dorrolix.app.R

/** App font. res/font/manrope.ttf is a stand-in: a copy of DejaVu Sans (no Manrope file at hand). */
val Manrope = FontFamily(Font(R.font.manrope))

// Ratings run dark green, light green, amber, red; black text on light fills, white on dark ones
// (each pair at least 4.5:1 contrast).
val LightSignal = SignalColors(
    ideal = Color(0xFF2E7D32), gut = Color(0xFF9CCC65), vorsicht = Color(0xFFFFB300), meiden = Color(0xFFC62828),
    heatGelb = Color(0xFFFDD835), heatOrange = Color(0xFFF57C00), heatSchwarz = Color(0xFF212121),
    onIdeal = Color.White, onGut = Color.Black, onVorsicht = Color.Black, onMeiden = Color.White,
    onHeatGelb = Color.Black, onHeatOrange = Color.Black, onHeatSchwarz = Color.White,
)

// Lighter fills stand out on dark surfaces; all take black text. "Schwarz" turns grey to stay visible.
val DarkSignal = SignalColors(
    ideal = Color(0xFF4CAF50), gut = Color(0xFFC5E1A5), vorsicht = Color(0xFFFFCA28), meiden = Color(0xFFEF5350),
    heatGelb = Color(0xFFFFF176), heatOrange = Color(0xFFFFA726), heatSchwarz = Color(0xFF9E9E9E),
    onIdeal = Color.Black, onGut = Color.Black, onVorsicht = Color.Black, onMeiden = Color.Black,
    onHeatGelb = Color.Black, onHeatOrange = Color.Black, onHeatSchwarz = Color.Black,
)

val LocalDarkTheme = staticCompositionLocalOf { false }
val LocalSignalColors = staticCompositionLocalOf { LightSignal }

private val LightScheme = lightColorScheme(primary = Color(0xFF00677F), secondary = Color(0xFF4B6269), tertiary = Color(0xFF5A5C7E))
private val DarkScheme = darkColorScheme(primary = Color(0xFF84D2EC), secondary = Color(0xFFB2CBD3), tertiary = Color(0xFFC3C3EB))

@Composable
fun DorroLixTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalDarkTheme provides darkTheme,
        LocalSignalColors provides if (darkTheme) DarkSignal else LightSignal,
    ) {
        MaterialTheme(colorScheme = if (darkTheme) DarkScheme else LightScheme, content = content)
    }
}
