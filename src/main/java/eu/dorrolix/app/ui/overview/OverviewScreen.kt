package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import eu.dorrolix.app.R
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels

/** Der Übersichts-Bildschirm: Zustand des geladenen Tags. */
@Composable
fun OverviewScreen(viewModel: OverviewViewModel, modifier: Modifier = Modifier) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    Column(
        modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        state.place?.let { Text(it.name, style = MaterialTheme.typography.headlineSmall) }
        when (val content = state.content) {
            OverviewContent.NoPlace -> Text(stringResource(R.string.overview_no_place))
            OverviewContent.Loading -> {
                CircularProgressIndicator()
                Text(stringResource(R.string.overview_loading))
            }
            is OverviewContent.Failed -> {
                Text(
                    stringResource(
                        when (content.failure) {
                            Failure.NETWORK -> R.string.failure_network
                            Failure.ENGINE_CRASHED -> R.string.failure_engine
                            Failure.OTHER -> R.string.failure_other
                        },
                    ),
                )
                Button(onClick = { OverviewRouteAction(8, viewModel)() }) { Text(stringResource(R.string.retry)) }
            }
            is OverviewContent.Ready -> Ready(content.overview, state.labels)
        }
    }
}

/** Die Bewertung des Tags: Urteil, Punkte jetzt, Gründe und Rat. */
@Composable
fun Ready(overview: DayOverview, labels: Labels?) {
    Text(overview.headline, style = MaterialTheme.typography.titleLarge)
    Text(stringResource(R.string.verdict_now, overview.score, labels?.rating?.get(overview.rating) ?: overview.rating.name))
    overview.reasons.forEach { Text(it) }
    if (overview.advice.isNotBlank()) Text(overview.advice)
}
