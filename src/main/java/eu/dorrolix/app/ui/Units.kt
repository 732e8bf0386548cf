package eu.dorrolix.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf

import eu.dorrolix.app.data.Place

/**
 * CompositionLocal, damit jede Anzeige automatisch die gewählte Einheit
 * bekommt — ohne dass die Einheit durch jeden Screen gereicht werden muss.
 */
val LocalUnits = staticCompositionLocalOf { UnitFormat(true) }

// --- Einheiten-bewusste Such-Anzeige -----------------------------------------

/**
 * Kompakte Detailzeile eines Treffers: Region, Land und Höhe, die gesetzt sind.
 * Die Höhe formatiert [units] (m, ft, …).
 */
fun Place.detailLine(units: UnitFormat): String = buildList {
    // An empty join is skipped, so a place without region and country yields only the height, with
    // no leading separator.
    listOfNotNull(admin, country).joinToString(", ").takeIf { it.isNotEmpty() }?.let(::add)
    elevation?.let { add(units.elevation(it)) }
}.joinToString(" · ")

/**
 * Text eines Zahlenfelds, der über Neuaufbau hinweg gespeichert bleibt. Ändern sich
 * Wert oder Einheit und passt der Text nicht mehr zum Wert, wird er aus [show] neu gesetzt.
 */
@Composable
fun rememberNumberText(
    value: Double?,
    units: UnitFormat,
    show: (Double?) -> String,
    parse: (String) -> Double?,
): MutableState<String> {
    // The text survives recreation; only the first composition builds it from show(value).
    val state = rememberSaveable { numberTextState(value, show, fresh = false) }
    // Keyed on units as well, so switching units reruns the check even when the value is
    // unchanged.
    LaunchedEffect(value, units) {
        // Nur überschreiben, wenn der getippte Text einen anderen Wert ergibt.
        if (parse(state.value) != value) {
            state.value = show(value)
        }
    }
    return state
}

private fun numberTextState(value: Double?, show: (Double?) -> String, fresh: Boolean): MutableState<String> =
    mutableStateOf(if (fresh) "" else show(value))
