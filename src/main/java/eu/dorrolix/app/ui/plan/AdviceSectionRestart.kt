package eu.dorrolix.app.ui.plan

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import eu.dorrolix.app.core.NutritionAdvice

/**
 * This restart lambda draws MoreNotes for bodyId 0 and MealPlan otherwise. The changed argument
 * is not stored.
 */
class AdviceSectionRestart(
    private val advice: NutritionAdvice,
    changed: Int,
    private val bodyId: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(c: Any?, n: Any?): Any? {
        val composer = c as ComposerImpl
        when (bodyId) {
            0 -> MoreNotes(advice, composer, Updater.updateChangedFlags(1))
            else -> MealPlan(advice, composer, Updater.updateChangedFlags(1))
        }
        return Unit
    }
}
