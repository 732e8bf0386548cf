package eu.dorrolix.app.ui.overview

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.SportLabel
import eu.dorrolix.app.ui.LocalUnits

/**
 * The place line: the place's name, search and device location, the search field with its
 * results while open, and the location problem when there is one.
 */
@Composable
fun PlaceHeader(viewModel: OverviewViewModel, state: OverviewUiState) {
    val search = state.search
    state.place?.let { Text(it.name, style = MaterialTheme.typography.headlineSmall) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Kind 7 opens the search, kind 6 closes it.
        OutlinedButton({ OverviewRouteAction(if (search.open) 6 else 7, viewModel)() }) {
            Text(stringResource(if (search.open) R.string.search_close else R.string.search_open))
        }
        LocationButton(viewModel, search)
    }
    if (search.open || state.content == OverviewContent.NoPlace) PlaceSearch(viewModel, search)
    if (search.locationProblem != null) {
        Text(stringResource(R.string.location_unavailable), color = MaterialTheme.colorScheme.error)
    }
}

/** Asks for the location permission, then for the place at the device's position. */
@Composable
private fun LocationButton(viewModel: OverviewViewModel, search: SearchState) {
    val fallbackName = stringResource(R.string.location_fallback)
    // Without the permission the device gives no fix, and the location problem is shown.
    val permission = rememberLauncherForActivityResult(RequestMultiplePermissions()) {
        viewModel.useDeviceLocation(fallbackName)
    }
    OutlinedButton({ permission.launch(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)) }, enabled = !search.locating) {
        Text(stringResource(if (search.locating) R.string.location_locating else R.string.location_use))
    }
}

/** The search field and its results; a picked result becomes the place. */
@Composable
private fun PlaceSearch(viewModel: OverviewViewModel, search: SearchState) {
    val focus = remember { FocusRequester() }
    OutlinedTextField(
        search.query.orEmpty(), viewModel::searchPlaces, Modifier.fillMaxWidth().focusRequester(focus),
        label = { Text(stringResource(R.string.search_label)) }, singleLine = true,
    )
    LaunchedEffect(focus) { PlaceSearchEffect(focus)(this) }
    if (search.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
    if (search.showEmpty) Text(stringResource(R.string.search_failed), color = MaterialTheme.colorScheme.error)
    val units = LocalUnits.current
    // The results in a lazy list of bounded height inside the scrolling overview.
    val item = PlaceItemContent(search.results, units, viewModel::selectPlace)
    LazyColumn(Modifier.heightIn(max = 360.dp)) { items(search.results.size) { with(item) { invoke(it) } } }
}

/** The sports the day can be scored for; the chosen one is marked. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SportChooser(sports: List<SportLabel>, sport: String, onSelect: (String) -> Unit) =
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (s in sports) FilterChip(s.id == sport, { onSelect(s.id) }, { Text(s.label) })
    }
