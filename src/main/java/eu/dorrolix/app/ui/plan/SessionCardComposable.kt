/*
 * Holds one session card's data and callbacks and, when invoked with a composer, draws SessionCard
 * with them.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RouteBrief

/**
 * The trailing Int is not stored.
 */
class SessionCardComposable(
    private val overview: DayOverview,
    private val labels: Labels,
    private val index: Int,
    private val title: String,
    private val brief: RouteBrief?,
    private val onSelect: (Any?) -> Unit,
    private val onEdit: (Any?) -> Unit,
    private val onStart: (Any?) -> Unit,
    private val onReset: () -> Unit,
    unused: Int,
) : (Any?, Any?) -> Any? {
    /**
     * p0 must be a ComposerImpl; p1 is ignored, the flags are rebuilt from a constant, and Unit is
     * returned.
     */
    override operator fun invoke(p0: Any?, p1: Any?): Any? {
        SessionCard(
            overview, labels, index, title, brief, onSelect, onEdit, onStart, onReset, composer = p0 as ComposerImpl,
            changed = Updater.updateChangedFlags(1)
        )
        return Unit
    }
}
