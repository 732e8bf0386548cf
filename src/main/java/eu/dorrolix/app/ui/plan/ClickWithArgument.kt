/*
 * Turns a stored target and argument into a no-argument click action. invoke picks a branch by
 * bodyId and casts both values to the types that branch expects. It then either passes the
 * argument to a callback or opens a link through a URI handler, and it always returns Unit.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.ui.platform.AndroidUriHandler

import eu.dorrolix.app.core.AthleteProfile
import eu.dorrolix.app.core.HeatPreset
import eu.dorrolix.app.core.NutritionSource
import eu.dorrolix.app.data.LanguageMode
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.data.ThemeMode
import eu.dorrolix.app.data.TileInfo

/** Click handlers of the route card and related screens, selected by [bodyId]. */
class ClickWithArgument : Function0<Any?> {
    /**
     * Values 0 to 6 have their own branches, and any other value is handled as a theme choice.
     */
    val bodyId: Int
    val target: Any?
    val argument: Any?

    constructor(bodyId: Int, target: Any?, argument: Any?) {
        this.bodyId = bodyId
        this.target = target
        this.argument = argument
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (bodyId) {
            0 -> {
                (target as (Place) -> Unit).invoke(argument as Place)
            }
            1 -> {
                val handler = target as AndroidUriHandler
                val source = argument as NutritionSource
                // Opening the link may fail; the failure is ignored.
                runCatching { handler.openUri(source.url) }
                return Unit
            }
            2 -> {
                val handler = target as AndroidUriHandler
                val info = argument as TileInfo
                // A failure here is ignored, in the same way as for the nutrition link.
                runCatching { handler.openUri(info.copyrightUrl) }
                return Unit
            }
            3 -> {
                (target as (LanguageMode) -> Unit).invoke(argument as LanguageMode)
            }
            4 -> {
                (target as (AthleteProfile) -> Unit).invoke((argument as AthleteProfile).copy(preset = null))
            }
            5 -> {
                (target as (AthleteProfile) -> Unit).invoke((argument as HeatPreset).profile)
            }
            // Unlike branches 1 and 2, a failure to open this link is not caught and reaches the
            // caller.
            6 -> (target as AndroidUriHandler).openUri(argument as String)
            else -> {
                (target as (ThemeMode) -> Unit).invoke(argument as ThemeMode)
            }
        }
        return Unit
    }
}
