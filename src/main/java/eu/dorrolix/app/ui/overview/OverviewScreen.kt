/*
 * Builds the overview screen from OverviewViewModel.state. Until consent is given it shows only
 * the consent gate; after that it shows the place header and a body chosen by state.content. The
 * ready body stacks the day's cards in a fixed order, all fed from the same DayOverview and
 * Labels. View-model methods such as setSport, applySuggestedMinutes and setRock are passed in as
 * callbacks, so user actions update the model's state, and the new state recomposes this tree.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import eu.dorrolix.app.R
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.theme.LocalSignalColors
import eu.dorrolix.app.ui.theme.ScoreGauge
import eu.dorrolix.app.ui.theme.SwCard

/** Der Übersichts-Bildschirm: Ort, Sport und die Karten des geladenen Tags; [onOpenPlan] öffnet die Planung. */
@Composable
fun OverviewScreen(viewModel: OverviewViewModel, modifier: Modifier = Modifier, onOpenPlan: () -> Unit = {}) {
    // Collects the state only while the lifecycle is at least started; each new value recomposes
    // the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Every card below reads its unit format from LocalUnits, so a change to state.metric
    // reformats all of them.
    CompositionLocalProvider(LocalUnits provides UnitFormat(state.metric)) {
        // The whole screen scrolls as one column, which is why the place result list in
        // PlaceSearch caps its height.
        Column(
            modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Without consent only the gate is shown.
            if (!state.consented) {
                // setConsent(true) stores the consent and sets state.consented, so the next state
                // swaps this gate for the content.
                ConsentGate({ viewModel.setConsent(true) }, Modifier.fillMaxWidth())
            } else {
                // The header stays visible in every content state, so a place can be searched even
                // while loading or after a failure.
                PlaceHeader(viewModel, state)
                OverviewScreenContent(viewModel, state, onOpenPlan)
            }
        }
    }
}

/** The day's state: no place, loading, a failure with retry, or the day's cards. */
@Composable
private fun OverviewScreenContent(viewModel: OverviewViewModel, state: OverviewUiState, onOpenPlan: () -> Unit) {
    // The branches emit into the caller's column and share its 12dp spacing. A Ready state whose
    // labels are still null shows nothing.
    when (val content = state.content) {
        // With no place, PlaceHeader also opens the search field, so this text appears beside it.
        OverviewContent.NoPlace -> Text(stringResource(R.string.overview_no_place))
        OverviewContent.Loading -> {
            // The spinner and its text are separate items in the parent column, one above the
            // other.
            CircularProgressIndicator()
            Text(stringResource(R.string.overview_loading))
        }
        is OverviewContent.Failed -> {
            // Each Failure value has its own message; a new value must get a branch here.
            Text(
                stringResource(
                    when (content.failure) {
                        Failure.NETWORK -> R.string.failure_network
                        Failure.ENGINE_CRASHED -> R.string.failure_engine
                        Failure.OTHER -> R.string.failure_other
                    },
                ),
            )
            // The retry goes through OverviewRouteAction, which is built and invoked in the same
            // click.
            Button(onClick = { OverviewRouteAction(8, viewModel)() }) { Text(stringResource(R.string.retry)) }
        }
        is OverviewContent.Ready -> state.labels?.let { Ready(viewModel, state, content.overview, it, onOpenPlan) }
    }
}

/** The cards of the loaded day; water, rock and avalanche only for sports that use them. */
@Composable
private fun Ready(viewModel: OverviewViewModel, state: OverviewUiState, overview: DayOverview, labels: Labels, onOpenPlan: () -> Unit) {
    // setSport ignores the sport already chosen; any other choice is saved, clears the conditions
    // and reloads.
    SportChooser(labels.sports, state.sport, viewModel::setSport)
    VerdictCard(overview, labels)
    // The alert card appears only when the day has an alert; its suggestion goes back through
    // applySuggestedMinutes.
    overview.alert?.let { AlertCard(overview, it, viewModel::applySuggestedMinutes) }
    // An empty warning list draws no card at all, even though WarningsCard itself would still show
    // its heading and source.
    state.warnings?.takeIf { it.warnings.isNotEmpty() }?.let { WarningsCard(it, Modifier.fillMaxWidth()) }
    // BestTimeCard gets the session length from the state and its callbacks from the view model;
    // one of them is built from OverviewRouteAction when tapped.
    BestTimeCard(
        overview, labels, state.sessionMinutes, viewModel::planSession,
        { OverviewRouteAction(11, viewModel)() }, viewModel::setSessionMinutes, onOpenPlan,
    )
    HourTimeline(overview, labels)
    DayOutlook(overview, labels)
    // setSport clears the conditions, so these cards disappear until the reload fills them in
    // again.
    state.conditions?.let { c ->
        c.water?.let { WaterCard(it) }
        c.rock?.let { RockCard(it, labels, c.rockSettings, viewModel::setRock) }
        // The place's admin value may be null, for example when no place is loaded.
        c.avalanche?.let { AvalancheCard(it, state.place?.admin) }
    }
}

/** Die Bewertung des Tags: Urteil, Punkte jetzt, begrenzende Faktoren, Gründe und Rat. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VerdictCard(overview: DayOverview, labels: Labels) = SwCard(Modifier.fillMaxWidth()) {
    // One colour, from the day's rating, is shared by the gauge and the factor chips.
    val color = LocalSignalColors.current.of(overview.rating)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        ScoreGauge(overview.score, color)
        Column {
            Text(overview.headline, style = MaterialTheme.typography.titleLarge)
            // If labels has no name for the rating, the enum name is shown instead.
            Text(stringResource(R.string.verdict_now, overview.score, labels.rating[overview.rating] ?: overview.rating.name))
        }
    }
    // The factors that cost the current hour points, the largest first.
    val penalties = overview.hours.first().reasons.groupBy { it.factor }.mapValues { (_, r) -> r.sumOf { it.penalty } }
    // penalties sums the penalty of each factor across the first hour's reasons; for example two
    // heat reasons of 5 and 3 give heat 8. Only factors above zero get a chip. hours must not be
    // empty, because first() throws on an empty list.
    val factors = limitingFactors(penalties).filter { it.value > 0 }.map { it.key }
    // FactorChipRow is built and invoked inside the FlowRow, so the chips wrap onto new lines.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { FactorChipRow(factors, labels, color)() }
    overview.reasons.forEach { Text(it) }
    // A blank advice string adds no empty line.
    if (overview.advice.isNotBlank()) Text(overview.advice)
}
