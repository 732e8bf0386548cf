/*
 * Builds the route-planner card as a composable ColumnScope lambda that reads RouteUiState through
 * the given State and sends each user action to a RoutePlanning method reference. The state
 * decides which parts appear: a file summary, the waypoint search and list, the map, the numeric
 * inputs, and the evaluation result. Apart from planning, the card acts only by launching the file
 * picker and calling onAdopt. The start and end strings must be at least 16 characters long,
 * because the start time shown is cut from characters 11 to 16.
 */
package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.ui.diary.Muted
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import eu.dorrolix.app.R
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.overview.dayLabel

/** Content of the route-planner section. */
@OptIn(ExperimentalLayoutApi::class)
internal fun routeCard(
    planning: RoutePlanning,
    start: String?,
    end: String,
    routeLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    uiState: State<RouteUiState>,
    format: UnitFormat,
    labels: Labels,
    onAdopt: () -> Unit,
): @Composable ColumnScope.() -> Unit = {
    val state by uiState
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Muted(stringResource(R.string.route_lead))

        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                enabled = !state.evaluating && !state.roadLoading,
                onClick = { routeLauncher.launch(arrayOf("*/*")) },
            ) { Text(stringResource(R.string.route_choose_file)) }
            // Searching for waypoints is only offered without an imported file and below 8 waypoints
            if (state.fileName == null && state.waypoints.size < 8) {
                OutlinedButton(onClick = planning::openSearch, content = addWaypointButtonContent(uiState))
            }
        }
        if (state.fileError) {
            Text(
                stringResource(R.string.route_file_unreadable),
                color = MaterialTheme.colorScheme.error,
            )
        }
        state.fileName?.let { name ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The distance comes from the parsed outline when there is one. Otherwise it uses
                // the raw distanceText plus a unit picked by format.metric, so with no outline,
                // distanceText "42" and imperial units it shows "42 mi". Ascent falls back to 0.
                Text(
                    stringResource(
                        R.string.route_file_summary,
                        name,
                        (state.outline?.let { format.distance(it.distanceKm) }
                            ?: "${state.distanceText} ${if (format.metric) "km" else "mi"}"),
                        format.elevation(state.outline?.ascentM ?: 0),
                    ),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                TextButton(onClick = planning::removeFile) {
                    Text(stringResource(R.string.route_file_remove))
                }
            }
        }
        // The search panel depends only on state.search being non-null, not on whether a file is
        // loaded.
        state.search?.let { search ->
            WaypointSearchField(
                search = search,
                onQuery = planning::setSearchQuery,
                onSelect = planning::addWaypoint,
                onClose = planning::closeSearch,
            )
        }
        // The waypoint list and road hint belong to manual planning, so an imported file hides
        // them even if waypoints remain in the state.
        if (state.fileName == null && state.waypoints.isNotEmpty()) {
            WaypointList(
                waypoints = state.waypoints,
                onDelete = planning::removeWaypoint,
            )
            RoadHint(state = state)
        }
        // Only a plan of at least two points is edited on the map; new points are taken while
        // fewer than eight exist and no road routing is running.
        state.map?.let { map ->
            val pointName = stringResource(R.string.route_point_name)
            val editable = state.fileName == null && state.waypoints.size >= 2
            // pointName is resolved before this call because stringResource is composable and
            // cannot run inside the onAdd callback. When mapValid is false the map is drawn dimmed
            // instead of hidden.
            RouteMapView(
                map = map,
                tiles = state.tiles,
                tileInfo = state.tileInfo,
                dimmed = !state.mapValid,
                editable = editable,
                canAdd = editable && state.waypoints.size < 8 && !state.roadLoading,
                onAdd = { x, y -> planning.addPointAt(map, x, y) { n -> pointName.format(n) } },
                onMove = planning::movePointTo,
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The label changes from distance to route length once two waypoints exist. Distance
            // and speed accept decimals, but the ascent field leaves decimal at NumberField's
            // default.
            NumberField(
                label = stringResource(
                    if (state.waypoints.size >= 2) R.string.route_length else R.string.route_distance,
                    if (format.metric) "km" else "mi",
                ),
                value = state.distanceText,
                onValueChange = planning::setDistance,
                modifier = Modifier.weight(1f),
                decimal = true,
            )
            NumberField(
                label = stringResource(
                    R.string.route_ascent,
                    if (format.metric) "m" else "ft",
                ),
                value = state.ascentText,
                onValueChange = planning::setAscent,
                modifier = Modifier.weight(1f),
            )
            NumberField(
                label = stringResource(R.string.route_speed, if (format.metric) "km/h" else "mph"),
                value = state.speedText,
                onValueChange = planning::setSpeed,
                modifier = Modifier.weight(1f),
                decimal = true,
            )
        }

        // Without a planned session the route is taken to start at the other given time.
        val planStart = start ?: end
        // For a "YYYY-MM-DDTHH:MM…" string, substring(11, 16) picks "HH:MM". A string shorter than
        // 16 characters throws StringIndexOutOfBoundsException.
        Muted(
            stringResource(
                if (start == null) R.string.route_start_now else R.string.route_start_session,
                dayLabel(planStart, end),
                planStart.substring(11, 16),
            )
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label switches to the evaluating text while a run is in progress. The button is
            // also disabled during road loading, so evaluate cannot start on a half-routed plan.
            Button(
                onClick = planning::evaluate,
                enabled = !state.evaluating && !state.roadLoading,
            ) { Text(stringResource(if (state.evaluating) R.string.route_evaluating else R.string.route_evaluate)) }
            // Integer division splits the minutes, so durationMin 135 shows as 2 h and 15 min.
            state.outline?.let { outline ->
                Muted(stringResource(R.string.route_duration, outline.durationMin / 60, outline.durationMin % 60))
            }
        }

        // problem is nullable, so the when must list null to be exhaustive. With no problem,
        // nothing is drawn.
        when (state.problem) {
            RouteProblem.NO_FORECAST -> Text(
                stringResource(R.string.route_no_forecast),
                color = MaterialTheme.colorScheme.error,
            )
            RouteProblem.FAILED -> Text(
                stringResource(R.string.route_failed),
                color = MaterialTheme.colorScheme.error,
            )
            null -> Unit
        }

        state.result?.let { result ->
            HorizontalDivider()
            RouteResult(assessment = result, labels = labels)
            // Adopting is offered only when the assessment has an average score. Once usedAsPlan
            // is set, a confirmation line replaces the button, so the same result cannot be
            // adopted twice from here.
            if (result.avgScore != null) {
                if (state.usedAsPlan) {
                    Muted(stringResource(R.string.route_adopted))
                } else {
                    Button(onClick = onAdopt) {
                        Text(stringResource(R.string.route_adopt))
                    }
                }
            }
            // The footnote is shown with every result, whether or not it has a score.
            Text(
                stringResource(R.string.route_footnote),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
