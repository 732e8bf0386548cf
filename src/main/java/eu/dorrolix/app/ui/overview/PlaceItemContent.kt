/*
 * Renders the lazy-list row for one index. The place name is the headline, the unit-formatted
 * detail line is the supporting text, and clicking the row passes that place to onSelect.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import eu.dorrolix.app.data.Place
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.detailLine

class PlaceItemContent(private val items: List<Place>, private val units: UnitFormat, private val onSelect: (Place) -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must be within items, because list indexing throws for an out-of-range value.
        val place = items[index]
        // An empty detail line shows no supporting text.
        val detailText = place.detailLine(units).takeIf { it.isNotEmpty() }
        // Keyed on the callback and the place, so recompositions reuse one click action until
        // either of them changes.
        val onClick = remember(onSelect, place) { PlaceClickAction(onSelect, place) }
        ListItem(
            headlineContent = { Text(place.name) },
            modifier = Modifier.clickable(onClick = onClick),
            supportingContent = if (detailText != null) {
                { Text(detailText) }
            } else {
                null
            },
        )
    }
}
