/*
 * Renders one text label inside a Compose composition, choosing the composable by bodyId. The
 * object is called with a composer and a changed-flag value, and every path returns Unit. Ids 0
 * and 12 and every id above 18 draw a single-line Text themselves and can skip when the composer
 * allows it. Every other id from 1 to 18 passes label to a text composable of the diary, language,
 * route card or theme card code. An instance holds only bodyId and label, and both are fixed at
 * construction.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

import eu.dorrolix.app.ui.diary.DiaryScreenKt
import eu.dorrolix.app.ui.overview.LanguageKt
import eu.dorrolix.app.ui.settings.ThemeCardKt

/** Single-text composables of several screens, selected by [bodyId]. */
class SingleTextContent : Function2<Any?, Any?, Any?> {
    /**
     * Selects which text composable renders label. Branches 0 and 12 and any value above 18 all
     * draw the same plain single-line Text.
     */
    val bodyId: Int
    /**
     * The text every branch draws or passes on unchanged; no branch formats or trims it.
     */
    val label: String

    /**
     * changed is accepted but not kept. Both constructors store only bodyId and label.
     */
    constructor(changed: Int, bodyId: Int, label: String) {
        this.bodyId = bodyId
        this.label = label
    }

    /**
     * Takes label before bodyId, the reverse of the three-argument constructor, so callers must
     * keep this order.
     */
    constructor(label: String, bodyId: Int) {
        this.bodyId = bodyId
        this.label = label
    }

    /**
     * Every branch casts composerArg to ComposerImpl, so a composer of any other type throws
     * ClassCastException. Only the plain-text branches also cast changedArg to Int.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (bodyId) {
            0 -> {
                val composer = composerArg as ComposerImpl
                // The low two bits of changed decide skipping. With changed = 2, (2 and 3) is 2,
                // so the first argument is false and the second is 0, and the composer may skip.
                // With changed = 3 the first argument is true and the text is drawn.
                val changed = changedArg as Int
                // Only the plain-text branches read changedArg and may skip. The other branches
                // always delegate.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Single-line text
                    TextKt.Text_Nvy7gAk(label, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                        composer, 0, 24576, 245758)
                } else {
                    // Keeps the text from the previous composition when shouldExecute reports
                    // nothing to redo.
                    composer.skipToGroupEnd()
                }
                // The plain-text branches return here. The delegating branches fall through the
                // when and reach the return at the end.
                return Unit
            }
            // Ids 1 to 3 go to DiaryScreenKt, 4 to 11 to LanguageKt, 13 to 16 to RouteCardKt and
            // 17 to 18 to ThemeCardKt, so the id range shows which screen's styling is used.
            1 -> {
                val composer = composerArg as ComposerImpl
                // Each delegating branch ignores changedArg and passes the same computed flag
                // value to the target function.
                val updateChangedFlags = Updater.updateChangedFlags(1)
                DiaryScreenKt.Small(label, composer, updateChangedFlags)
            }
            2 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                DiaryScreenKt.Heading(label, composer, updateChangedFlags)
            }
            3 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                DiaryScreenKt.Muted(label, composer, updateChangedFlags)
            }
            4 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                // LanguageKt.Small is a different function from DiaryScreenKt.Small under id 1.
                // The id, not the name, decides which one draws the label.
                LanguageKt.Small(label, composer, updateChangedFlags)
            }
            5 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                LanguageKt.Muted(label, composer, updateChangedFlags)
            }
            6 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                LanguageKt.Warning(label, composer, updateChangedFlags)
            }
            7 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                LanguageKt.MutedNote(label, composer, updateChangedFlags)
            }
            8 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                LanguageKt.Heading(label, composer, updateChangedFlags)
            }
            9 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                LanguageKt.SmallNote(label, composer, updateChangedFlags)
            }
            10 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                LanguageKt.SearchNote(label, composer, updateChangedFlags)
            }
            11 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                LanguageKt.SnowHint(label, composer, updateChangedFlags)
            }
            // Id 12 sits between delegating ids but behaves like id 0, including the skip check on
            // changedArg.
            12 -> {
                val composer = composerArg as ComposerImpl
                val changed = changedArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // This is the same call as branch 0, so switching between the two ids does not
                    // change the output.
                    TextKt.Text_Nvy7gAk(label, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                        composer, 0, 24576, 245758)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            // Ids 13 to 16 call RouteCardKt with no import, so it is resolved in this same
            // package.
            13 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                RouteCardKt.Muted(label, composer, updateChangedFlags)
            }
            14 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                RouteCardKt.Small(label, composer, updateChangedFlags)
            }
            15 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                RouteCardKt.Heading(label, composer, updateChangedFlags)
            }
            16 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                RouteCardKt.MutedNote(label, composer, updateChangedFlags)
            }
            17 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                ThemeCardKt.Small(label, composer, updateChangedFlags)
            }
            // 18 is the highest id with its own target. From 19 upwards control reaches the else
            // branch and its plain Text.
            18 -> {
                val composer = composerArg as ComposerImpl
                val updateChangedFlags = Updater.updateChangedFlags(1)
                ThemeCardKt.Muted(label, composer, updateChangedFlags)
            }
            else -> {
                val composer = composerArg as ComposerImpl
                val changed = changedArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // The fallback for any id above 18 is the same plain Text. An unknown id
                    // therefore still renders the label instead of failing.
                    TextKt.Text_Nvy7gAk(label, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                        composer, 0, 24576, 245758)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
        // Reached only by the delegating branches 1 to 11 and 13 to 18, after the target
        // composable has returned.
        return Unit
    }
}
