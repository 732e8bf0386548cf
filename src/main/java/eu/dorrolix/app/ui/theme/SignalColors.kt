package eu.dorrolix.app.ui.theme

import androidx.compose.ui.graphics.Color
import eu.dorrolix.app.core.Rating

/**
 * Statische Signalfarben fuer Handlungsurteile und Hitzestufen, jeweils mit der passenden
 * Text-/Symbolfarbe fuer eingefaerbte Flaechen.
 */
data class SignalColors(
    // Zeichenfarben
    val ideal: Color,
    val gut: Color,
    val vorsicht: Color,
    val meiden: Color,
    val heatGelb: Color,
    val heatOrange: Color,
    val heatSchwarz: Color,
    // Text-/Symbolfarben auf den Zeichenfarben
    val onIdeal: Color,
    val onGut: Color,
    val onVorsicht: Color,
    val onMeiden: Color,
    val onHeatGelb: Color,
    val onHeatOrange: Color,
    val onHeatSchwarz: Color
) {
    /** Zeichenfarbe fuer ein Handlungsurteil. */
    fun of(rating: Rating): Color = when (rating) {
        // With no else branch, a new Rating value stops compilation here until it gets a colour.
        Rating.IDEAL -> ideal
        Rating.GUT -> gut
        Rating.VORSICHT -> vorsicht
        Rating.MEIDEN -> meiden
    }

    /** Zeichenfarbe fuer eine Hitzestufe (gruen bleibt gruen, unbekannte Stufen wie Vorsicht). */
    fun ofHeat(heat: String): Color = when (heat) {
        "gruen" -> ideal
        "gelb" -> heatGelb
        "orange" -> heatOrange
        "rot" -> meiden      // ROT gehoert zur Meiden-Rot-Familie
        "schwarz" -> heatSchwarz
        else -> vorsicht
    }

    /** Text-/Symbolfarbe auf der Satz-Zeichenfarbe. */
    fun on(rating: Rating): Color = when (rating) {
        // Each branch must match the same rating in of(), so the text colour sits on the surface
        // colour it was picked for; ofHeat has no counterpart here.
        Rating.IDEAL -> onIdeal
        Rating.GUT -> onGut
        Rating.VORSICHT -> onVorsicht
        Rating.MEIDEN -> onMeiden
    }
}
