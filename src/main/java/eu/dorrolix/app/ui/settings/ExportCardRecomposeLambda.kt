package eu.dorrolix.app.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import eu.dorrolix.app.ui.overview.OverviewViewModel

/**
 * Recompose lambda for the `ExportCard` composable; calls it again with the
 * captured arguments and change flags.
 *
 */
class ExportCardRecomposeLambda(
    private val model: OverviewViewModel,
    private val enabled: Boolean,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        force: Int,
    ) {
        // Bit 0 of the captured flags is set before updateChangedFlags. The incoming force
        // argument is never used.
        ExportCard(model, enabled, composer, updateChangedFlags(changed or 1))
    }
}
