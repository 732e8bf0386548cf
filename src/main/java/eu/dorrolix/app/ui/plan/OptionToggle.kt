/*
 * Builds a copy of a nutrition settings or time profile object with one id added to or removed
 * from a collection, and passes that copy to onChange. target itself is not changed here. bodyId
 * picks the collection: allergies, weekdays, sports or blocks.
 */
package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.Choice
import eu.dorrolix.app.core.NutritionSettings
import eu.dorrolix.app.core.SportLabel
import eu.dorrolix.app.core.TimeProfile
import eu.dorrolix.app.core.WeekdayLabel

/* Toggles one option in a settings object: flag means the option is currently
 * selected and gets removed, otherwise it is added. */
class OptionToggle(
    private val onChange: Function1<*, *>,
    private val target: Any?,
    private val flag: Boolean,
    private val option: Any?,
    private val bodyId: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // The type of option depends on bodyId: Choice for allergies and blocks, WeekdayLabel for
        // weekdays and SportLabel for sports. Its id is the value added or removed.
        val f = onChange as (Any?) -> Any?
        when (bodyId) {
            0 -> {
                val current = target as NutritionSettings
                val ids = current.allergies
                val id = (option as Choice).id
                // removes only the first matching entry
                f(current.copy(allergies = if (flag) ids - id else ids + id))
            }
            1 -> {
                val cfg = target as TimeProfile
                val id = (option as WeekdayLabel).id
                f(cfg.copy(weekdays = if (flag) cfg.weekdays - id else cfg.weekdays + id))
            }
            2 -> {
                val cfg = target as TimeProfile
                val id = (option as SportLabel).id
                f(cfg.copy(sports = if (flag) cfg.sports - id else cfg.sports + id))
            }
            else -> {
                val cfg = target as TimeProfile
                val id = (option as Choice).id
                f(cfg.copy(blocks = if (flag) cfg.blocks - id else cfg.blocks + id))
            }
        }
    }
}
