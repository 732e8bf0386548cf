/*
 * Recomposes one of two row composables from two stored values and a Boolean. bodyId 0 calls
 * LegRow with a score, labels and the compact flag, and any other value calls CheckRow with a
 * label, the checked state and its callback. The constructor sets both bodyId and how the slots
 * are filled, and the changed values passed to the constructors and to invoke are not used.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RouteLegScore

/** Recomposes either a leg row or a check row, depending on [bodyId]. */
class RowRestart : Function2<Any?, Any?, Any?> {
    val bodyId: Int
    val first: Any?
    val second: Any?
    val flag: Boolean

    constructor(score: RouteLegScore, labels: Labels, compact: Boolean, changed: Int) {
        bodyId = 0
        first = score
        second = labels
        flag = compact
    }

    constructor(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, changed: Int) {
        bodyId = 1
        first = label
        flag = checked
        second = onCheckedChange
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (bodyId) {
            0 -> {
                val score = first as RouteLegScore
                val labels = second as Labels
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                // Both branches pass fixed flags of 1 through updateChangedFlags, whatever
                // changedArg holds.
                RouteCardKt.LegRow(score, labels, flag, composer, updateChangedFlags)
            }
            else -> {
                val label = first as String
                val onCheckedChange = second as (Boolean) -> Unit
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                RouteCardKt.CheckRow(label, flag, onCheckedChange, composer, updateChangedFlags)
            }
        }
        return Unit
    }
}
