/*
 * Holds the overview screen's states: loading, a loaded DayOverview, a failure with its reason, or
 * no place; being sealed, a `when` over it must cover all four.
 */
package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.core.DayOverview

sealed interface OverviewContent {
    data object Loading : OverviewContent
    data class Ready(val overview: DayOverview) : OverviewContent
    data class Failed(val failure: Failure) : OverviewContent
    data object NoPlace : OverviewContent
}

/** Warum die Übersicht nicht geladen werden konnte. */
enum class Failure { ENGINE_CRASHED, NETWORK, OTHER }
