package eu.dorrolix.app.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import eu.dorrolix.app.R

/** Inhalt der Bewerten-Schaltfläche; solange gerechnet wird, steht ein Fortschrittskreis vor dem Text. */
internal fun routeAssessButtonContent(
    uiState: State<RouteUiState>,
): @Composable RowScope.() -> Unit = {
    val state: RouteUiState = uiState.value
    if (state.evaluating) {
        // One plain Modifier serves both the indicator and the spacer. Each use adds its own
        // size, so neither size carries over to the other.
        val modifier: Modifier = Modifier
        CircularProgressIndicator(
            modifier = modifier.size(18.dp),
            strokeWidth = 2.dp,
        )
        // The 8 dp gap separates the 18 dp spinner from the label. It exists only while busy, so
        // the idle button shows the text alone.
        Spacer(modifier.width(8.dp))
    }
    Text(stringResource(R.string.route_assess))
}

/** Beschriftung richtet sich danach, ob Start, Ziel oder ein Zwischenstopp als Nächstes gesetzt wird. */
internal fun addWaypointButtonContent(
    uiState: State<RouteUiState>,
): @Composable RowScope.() -> Unit = {
    val waypoints = uiState.value.waypoints
    Text(
        stringResource(
            if (waypoints.isEmpty()) R.string.route_add_start else if (waypoints.size == 1) R.string.route_add_end else R.string.route_add_stop
        )
    )
}
