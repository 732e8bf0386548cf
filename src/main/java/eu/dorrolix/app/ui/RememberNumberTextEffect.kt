package eu.dorrolix.app.ui

/* Imports of launchCursorAndSlider below (Compose foundation internals):
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
*/
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import eu.dorrolix.app.core.RouteMapModel
import eu.dorrolix.app.core.TimeProfile
import eu.dorrolix.app.data.TileInfo
import eu.dorrolix.app.ui.plan.RoutePlanning

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * If parse("1.50") gives 1.5 and value is 1.5, "1.50" stays as typed. A null value clears the
 * field.
 */
private suspend fun syncTextWithValue(
    parse: (String) -> Double?,
    text: MutableState<String>,
    value: Double?,
    show: (Double) -> String,
) {
    // Nur überschreiben, wenn sich der Wert tatsächlich von dem unterscheidet,
    // was im Feld steht. So tippt der Nutzer frei weiter.
    if (parse(text.value) != value) text.value = value?.let(show).orEmpty()
}

/* Text-field cursor and drag handling, served by Compose foundation:
private fun CoroutineScope.launchCursorAndSlider(
    pointerInputScope: PointerInputScope,
    onDrag: TextDragObserver,
    selectionManager: TextFieldSelectionManager,
) {
    launch { pointerInputScope.textFieldCursorHandle(onDrag) }
    launch { pointerInputScope.sliderStateDrag(selectionManager) }
}
*/

private fun CoroutineScope.loadMissingTiles(
    planning: RoutePlanning,
    state: RouteMapModel,
    info: TileInfo,
) {
    for (tile in state.tiles) {
        // Tiles already in the planning state are skipped. Each missing one loads in its own
        // coroutine.
        if (planning._state.value.tiles.containsKey(tile.key)) continue
        launch { loadTile(planning, info, tile) }
    }
}
