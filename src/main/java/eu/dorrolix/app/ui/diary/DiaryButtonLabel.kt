package eu.dorrolix.app.ui.diary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import eu.dorrolix.app.R

/**
 * Button label that switches on [active]: busy or choose for the import button ([kind] 0),
 * otherwise close or more for the nutrition details toggle.
 */
fun DiaryButtonLabel(
    kind: Int,
    active: Boolean,
): @Composable RowScope.() -> Unit = {
    if (kind == 0) {
        // For the import button, active shows the busy text instead of the choose prompt.
        Text(
            text = stringResource(if (active) R.string.import_busy else R.string.import_choose),
        )
    } else {
        // Any kind other than 0 lands here; active means the details are open, so the label offers
        // closing.
        Text(
            text = stringResource(if (active) R.string.nutrition_more_close else R.string.nutrition_more),
        )
    }
}
