/*
 * Holds the ready-state data: the day overview, the labels, the warnings, the conditions and the
 * selected index. It also holds the callbacks for place choice, refresh, favorites, locating,
 * alerts and place search. Its composable invoke forwards all eleven values to Ready unchanged and
 * in constructor order, and it reacts to none of the callbacks itself.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.Composable

import eu.dorrolix.app.core.Conditions
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.data.Warnings

import kotlin.Unit

class ReadyBlock(private val overview: DayOverview, private val labels: Labels, private val warnings: Warnings, private val conditions: Conditions, private val selectedIndex: Int, private val onPlace: (Int) -> Unit, private val onRefresh: () -> Unit, private val onToggleFavorite: (String) -> Unit, private val onLocate: (Int) -> Unit, private val onOpenAlerts: (Int) -> Unit, private val onSearchPlaces: () -> Unit) {
    @Composable
    operator fun invoke() {
        Ready(overview, labels, warnings, conditions, selectedIndex, onPlace, onRefresh, onToggleFavorite, onLocate, onOpenAlerts, onSearchPlaces)
        return Unit
    }
}
