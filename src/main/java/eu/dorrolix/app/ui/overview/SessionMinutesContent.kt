package eu.dorrolix.app.ui.overview

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import eu.dorrolix.app.R

/**
 * minutes is compared with selected each time the content runs. Both are fixed vals, so a changed
 * selection needs a new instance.
 */
internal class SessionMinutesContent(
    private val minutes: Int,
    private val selected: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) { 
        if (p1.shouldExecute(p2 and 0x0003 != 0x0002, p2 and 0x0001)) {
            Text(stringResource(R.string.session_minutes, minutes), fontWeight = fontWeight)
        } else {
            p1.skipToGroupEnd()
        }
    }

    // The currently selected duration is shown in bold
    private val fontWeight: FontWeight?
        get() = if (minutes == selected) FontWeight.Bold else FontWeight.Normal
}
