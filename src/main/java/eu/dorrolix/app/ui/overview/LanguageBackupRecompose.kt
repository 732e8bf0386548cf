package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import eu.dorrolix.app.ui.settings.BackupCard

// region compose lambda
// Recompose callback: re-invokes SyncLanguage (bodyId 0) or BackupCard (any other bodyId).
class LanguageBackupRecompose(
    private val model: OverviewViewModel,
    private val flags: Int,
    private val bodyId: Int,
) : Function2<ComposerImpl, Int, Unit> {
    /**
     * The incoming changed value is ignored; the flags captured at creation are reused with bit 0
     * set, forcing the restarted call to recompose.
     */
    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (bodyId) {
            0 -> {
                SyncLanguage(model, composer, Updater.updateChangedFlags(flags or 1))
            }

            else -> {
                BackupCard(model, composer, Updater.updateChangedFlags(flags or 1))
            }
        }
    }
}
// endregion compose lambda
