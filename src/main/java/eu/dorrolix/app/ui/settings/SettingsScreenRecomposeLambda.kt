/*
 * Holds the six settings-screen arguments and passes them unchanged to ThemeCardKt's
 * SettingsScreen or SettingsContent when Compose calls it with a composer and changed flags. The
 * first constructor always sets body 0. The second takes its body from the caller and is used for
 * recomposition. In those bodies, the flags passed on come from a fixed value run through
 * Updater.updateChangedFlags.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import eu.dorrolix.app.ui.overview.OverviewViewModel
import kotlin.text.MatcherMatchResult

// bodyId 0 runs SettingsContent as a restartable group, 1 recomposes SettingsScreen, others recompose SettingsContent.
class SettingsScreenRecomposeLambda : Function2<Any?, Any?, Any?> {
    /**
     * Chooses the body that invoke runs. Only a constructor sets it.
     */
    @JvmField val bodyId: Int
    /**
     * result through viewModel are passed, in this order, to every ThemeCardKt call.
     */
    @JvmField val result: MatcherMatchResult
    @JvmField val flag: Boolean
    @JvmField val onFirstAction: Function0<Unit>
    @JvmField val onSecondAction: Function0<Unit>
    @JvmField val modifier: Modifier
    @JvmField val viewModel: OverviewViewModel

    constructor(
        result: MatcherMatchResult,
        flag: Boolean,
        onFirstAction: Function0<Unit>,
        onSecondAction: Function0<Unit>,
        modifier: Modifier,
        viewModel: OverviewViewModel
    ) {
        this.bodyId = 0
        this.result = result
        this.flag = flag
        this.onFirstAction = onFirstAction
        this.onSecondAction = onSecondAction
        this.modifier = modifier
        this.viewModel = viewModel
    }

    /**
     * o is cast to ComposerImpl in every body, and o1 is read as an Int only in body 0.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        when (this.bodyId) {
            0 -> {
                val composer = o as ComposerImpl
                val changed = o1 as Int
                // Only the low two bits of changed are tested. For example, changed 2 gives false
                // as the first argument, which lets shouldExecute skip, while changed 0 gives
                // true.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    ThemeCardKt.SettingsContent(this.result, this.flag, this.onFirstAction, this.onSecondAction, this.modifier, this.viewModel, composer, 262152)
                } else {
                    // When the group is skipped, the content from the last composition stays in
                    // place.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val composer = o as ComposerImpl
                // Bodies other than 0 ignore o1 and pass flags derived from a constant.
                val updateChangedFlags = Updater.updateChangedFlags(262153)
                ThemeCardKt.SettingsScreen(this.result, this.flag, this.onFirstAction, this.onSecondAction, this.modifier, this.viewModel, composer, updateChangedFlags)
            }
            else -> {
                val composer = o as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(262153)
                ThemeCardKt.SettingsContent(this.result, this.flag, this.onFirstAction, this.onSecondAction, this.modifier, this.viewModel, composer, updateChangedFlags)
            }
        }
        return Unit
    }

    /**
     * invoke branches on the bodyId given here, so 0 makes this instance act like one built by the
     * first constructor.
     */
    constructor(
        result: MatcherMatchResult,
        flag: Boolean,
        onFirstAction: Function0<Unit>,
        onSecondAction: Function0<Unit>,
        modifier: Modifier,
        viewModel: OverviewViewModel,
        changedFlags: Int,
        bodyId: Int
    ) {
        // bodyId 1 recomposes SettingsScreen. Any other value except 0 recomposes
        // SettingsContent.
        this.bodyId = bodyId
        this.result = result
        this.flag = flag
        this.onFirstAction = onFirstAction
        this.onSecondAction = onSecondAction
        this.modifier = modifier
        this.viewModel = viewModel
    }
}
