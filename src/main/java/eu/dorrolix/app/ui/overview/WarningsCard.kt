/*
 * Shows a place's weather warnings as a card with an icon heading, one block per warning, a source
 * line and a button that opens the warnings' source link. WarningsCard reads a Warnings value and
 * hands each WeatherWarning to WarningRow. Fact and Warning are small text helpers used elsewhere.
 * The card keeps no state of its own; it only remembers the click handler for the link.
 */
package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.ui.diary.Muted
import eu.dorrolix.app.ui.diary.Small
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.data.Warnings
import eu.dorrolix.app.data.WeatherWarning
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.SwCard

/** A titled value with an optional line below it. */
@Composable
fun Fact(title: String, value: String, sub: String?, modifier: Modifier? = null) = Column(modifier ?: Modifier) {
    // A null modifier falls back to the plain Modifier, so callers may leave it out.
    MicroLabel(title)
    Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    // With a null sub the line is left out, not shown empty.
    if (sub != null) Small(sub)
}

/** A warning line in the error colour. */
@Composable
fun Warning(text: String) = Text(
    text, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Medium,
    style = MaterialTheme.typography.bodyMedium,
)

/** The weather warnings for the place: a heading, one row per warning, the source and its link. */
@Composable
fun WarningsCard(warnings: Warnings, modifier: Modifier = Modifier) = SwCard(modifier, contentPadding = 0.dp) {
    // An empty list still shows the heading, the source line and the button, with no rows or
    // dividers between them.
    val warningList = warnings.warnings
    val uriHandler = LocalUriHandler.current
    Column(Modifier.padding(vertical = 12.dp)) {
        // One padding value is shared by the heading row, the dividers and the source text, so
        // their left edges line up.
        val horizontalPadding = 16f
        Row(Modifier.padding(horizontal = horizontalPadding.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Warning, null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            val title = stringResource(R.string.warnings_title)
            Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.titleSmall)
        }
        val smallPadding = 4f
        Spacer(Modifier.height(smallPadding.dp))
        warningList.forEachIndexed { index, warning ->
            if (index > 0) {
                HorizontalDivider(Modifier.padding(horizontal = horizontalPadding.dp))
            }
            WarningRow(warning)
        }
        // The region string is used when a region is present. Otherwise the generic source string
        // is used, so source is never null when shown.
        var source: String? = null
        val region = warnings.region
        if (region != null) source = stringResource(R.string.warnings_source_region, region)
        if (source == null) {
            source = stringResource(R.string.warnings_source)
        }
        Text(
            source, Modifier.padding(horizontalPadding.dp, smallPadding.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
        )
        // The lambda is kept until uriHandler or warnings changes, and it reads sourceUrl from the
        // captured warnings when clicked.
        val openSource = remember(uriHandler, warnings) { { uriHandler.openUri(warnings.sourceUrl) } }
        TextButton(openSource, Modifier.padding(horizontal = smallPadding.dp)) {
            Text(stringResource(R.string.warnings_open))
        }
    }
}

/** One warning: headline, area and period, text and what to do. */
@Composable
fun WarningRow(warning: WeatherWarning) = Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
    Text(warning.headline, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    // Onset and expiry show with each 'T' replaced by a space, so a date-T-time value reads as
    // date and time.
    Small("${warning.areaDesc} · ${warning.onset.replace('T', ' ')} – ${warning.expires.replace('T', ' ')}")
    Text(warning.description, style = MaterialTheme.typography.bodyMedium)
    // A null instruction adds no muted line.
    warning.instruction?.let { Muted(it) }
}
