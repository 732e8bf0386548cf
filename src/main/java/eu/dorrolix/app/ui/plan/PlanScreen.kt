/*
 * Lays out the plan screen for the loaded day from the overview view model's state, with the route
 * planner's state alongside. A unit formatter built from the metric flag is provided to everything
 * below. Cards appear only when the content is Ready and labels exist. Each card reads its data
 * from the same state snapshot and gets view-model function references as callbacks, so edits go
 * back through the view model and return as new state. The file-picker launcher is registered here
 * and handed to the route card.
 */
package eu.dorrolix.app.ui.plan

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import eu.dorrolix.app.R
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.overview.OverviewContent
import eu.dorrolix.app.ui.overview.OverviewRouteAction
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.theme.SwCard
import eu.dorrolix.app.ui.theme.SwSection

/** The plan screen: the cards for the loaded day, each working through the one view model. */
@Composable
fun PlanScreen(viewModel: OverviewViewModel, modifier: Modifier = Modifier) {
    // Delegated with by, so every read below sees the newest state value.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Kept as a State object and passed on unread; the route card reads its value itself.
    val routeState = viewModel.route.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The system picker; a cancelled pick gives no Uri and changes nothing.
    val routeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.route.openFile(context, uri)
    }
    // Rebuilt on each recomposition from state.metric and provided through LocalUnits, so nested
    // cards format distances, heights and temperatures the same way.
    val units = UnitFormat(state.metric)
    CompositionLocalProvider(LocalUnits provides units) {
        Column(
            modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val content = state.content
            val labels = state.labels
            // Order matters: Ready content without labels falls through to the no-day text, not
            // the spinner.
            when {
                content is OverviewContent.Ready && labels != null -> {
                    val overview = content.overview
                    val full = Modifier.fillMaxWidth()
                    // Zero card padding because the session card's body applies its own 16 dp
                    // padding.
                    SwCard(full, contentPadding = 0.dp) {
                        // The stored route is parsed on every recomposition and must hold a
                        // numeric distanceKm, or getDouble throws.
                        SessionCard(
                            overview, labels, overview.session, state.sessionMinutes,
                            onSelect = viewModel::planSession,
                            onEdit = { OverviewRouteAction(12, viewModel)() },
                            onStart = viewModel::setSessionMinutes,
                            title = state.planned?.note,
                            onReset = viewModel::setSessionNote,
                            brief = state.planned?.route?.let(::routeBrief),
                        )
                    }
                    // planned?.startIso may be null when no session is planned.
                    SwSection(
                        stringResource(R.string.plan_route_title), full,
                        content = routeCard(
                            viewModel.route, state.planned?.startIso, overview.time, routeLauncher, routeState,
                            units, labels, onAdopt = { OverviewRouteAction(13, viewModel)() },
                        ),
                    )
                    SwCard(full, contentPadding = 0.dp) {
                        // setNutrition saves the settings to preferences and reloads the day.
                        NutritionCard(state.nutrition, overview.nutrition, labels.nutrition, viewModel::setNutrition)
                    }
                    SwSection(stringResource(R.string.plan_calendar_title), full) {
                        // Tomorrow's entry is offered when any day has a hard or an easy window.
                        // calendar fails through checkNotNull without a place, fetched data or a
                        // result from the assessor.
                        CalendarCard(
                            showDay = state.planned != null,
                            showTomorrow = overview.days.any { it.hardWindow != null || it.easyWindow != null },
                            writeEntry = viewModel::calendar,
                        )
                    }
                    SwCard(full) { FilterCard(overview) }
                }
                content is OverviewContent.Loading -> CircularProgressIndicator()
                // Without a loaded day there is nothing to plan against.
                else -> Text(stringResource(R.string.plan_no_day))
            }
        }
    }
}
