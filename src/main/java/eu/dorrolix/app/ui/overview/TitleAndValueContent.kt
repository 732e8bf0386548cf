/*
 * Emits a title and a value from two string resource ids in the medium body style, with the title
 * semibold and the value in the on-surface-variant color, unless the composer skips them.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

internal class TitleAndValueContent(
    private val titleRes: Int,
    private val valueRes: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) { 
        if (p1.shouldExecute(p2 and 0x0003 != 0x0002, p2 and 0x0001)) {
            Text(stringResource(titleRes), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Text(stringResource(valueRes), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        } else {
            // Skipping leaves the texts from the last composition in place.
            p1.skipToGroupEnd()
        }
    }
}
