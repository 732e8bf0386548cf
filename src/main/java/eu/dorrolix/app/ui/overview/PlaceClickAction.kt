/*
 * A no-argument callable that hands its stored place to the selection callback.
 */
package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.data.Place

import kotlin.Unit

class PlaceClickAction(private val onSelect: (Place) -> Unit, private val place: Place) : () -> Unit {
    override fun invoke() {
        this.onSelect(this.place)
    }
}
