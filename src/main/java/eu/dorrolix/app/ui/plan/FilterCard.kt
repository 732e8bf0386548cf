package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.ui.diary.Heading
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import eu.dorrolix.app.R
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.core.DayOverview

/** The hours the time profiles and hard stops filter out, counted by reason. */
@Composable
internal fun FilterCard(overview: DayOverview) {
    val counts = overview.eligibility.filter { !it.eligible }.groupingBy { it.label }.eachCount()
    val title = stringResource(R.string.plan_filter_title)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Heading(title)
        // Rows appear in the map's iteration order. An empty map shows only the title.
        for ((key, value) in counts) {
            val reason = key
            val count = value
            // The plural form is chosen by count, and count and reason are also passed
            // as the format arguments, in that order.
            val text = pluralStringResource(R.plurals.plan_filter_reason, count, count, reason)
            Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
