/*
 * Supplies small pieces of settings text chosen by an integer kind. The label kinds format the
 * Double passed as arg and return a String. The other kinds emit Text composables and return Unit.
 * A caller must therefore cast the result, and may cast to String only for the label kinds.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import java.util.Locale
import kotlin.math.roundToInt

class SettingsTextContent(
    val kind: Int,
) {
    // kinds 0, 11 and the last one return slider value labels; the others emit button or card text
    @Composable
    operator fun invoke(arg: Any? = null): Any? {
        return when (kind) {
            // Two decimals with Locale.ROOT, so 1.5 shows as 1.50 with a dot whatever the device
            // locale.
            0 -> stringResource(R.string.heat_sensitivity, String.format(Locale.ROOT, "%.2f", arg as Double))
            1 -> Text(stringResource(R.string.export_json))
            2 -> Text(stringResource(R.string.export_log))
            3 -> Text(stringResource(R.string.heat_reset))
            4 -> Text(stringResource(R.string.athlete_body_fat_clear))
            5 -> Text(stringResource(R.string.times_add))
            // Unlike the plain button labels, this text is muted and padded by 16dp.
            6 -> Text(
                text = stringResource(R.string.settings_needs_place),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(16.dp),
            )
            7 -> Text(stringResource(R.string.settings_consent_revoke))
            8 -> Text(stringResource(R.string.settings_consent_show))
            // Stacks the about text, which takes a version string as its format argument, over a
            // smaller, muted attribution line.
            9 -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.settings_about_text, "0.7.1"))
                Text(
                    text = stringResource(R.string.attribution),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            10 -> Text(stringResource(R.string.settings_selfcheck_run))
            // Score and lookahead labels round first, so 72.4 shows as 72; a non-Double arg makes
            // the cast throw.
            11 -> stringResource(R.string.alerts_score, (arg as Double).roundToInt())
            else -> stringResource(R.string.alerts_lookahead, (arg as Double).roundToInt())
        }
    }
}
