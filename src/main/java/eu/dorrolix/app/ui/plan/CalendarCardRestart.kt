/*
 * Calls the CalendarCard composable with the three captured values, taking the composer from the
 * first argument to invoke.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

// The trailing int argument is ignored.
class CalendarCardRestart(
    val hasDay: Boolean,
    val hasTomorrow: Boolean,
    val writeEntry: Function2<String, String, Unit>,
    flags: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(first: Any?, second: Any?): Any? {
        val composer = first as ComposerImpl
        // The changed mask is always updateChangedFlags(1), and the second argument to invoke is
        // never read.
        RouteCardKt.CalendarCard(hasDay, hasTomorrow, writeEntry, composer, Updater.updateChangedFlags(1))
        return Unit
    }
}
