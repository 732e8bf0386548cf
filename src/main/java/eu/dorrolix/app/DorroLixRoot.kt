/*
 * Shows one of four screens under a bottom navigation bar and switches between them. One
 * OverviewViewModel, built from the container's factory, is passed to every screen. A saveable
 * destination value drives both the bar's selection and which screen is composed. Tapping a bar
 * item, or the overview's plan callback, sets that value, and Compose then recomposes the bar and
 * the content.
 */
package eu.dorrolix.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import eu.dorrolix.app.ui.Destination
import eu.dorrolix.app.ui.diary.DiaryScreen
import eu.dorrolix.app.ui.overview.OverviewScreen
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.overview.factory
import eu.dorrolix.app.ui.plan.PlanScreen
import eu.dorrolix.app.ui.settings.SettingsScreen

/** Wurzel der App: die vier Bildschirme mit einer Leiste zum Umschalten. */
@Composable
fun DorroLixRoot(container: AppContainer) {
    // The view model is obtained once at the root, so all four screens share the same instance and
    // its state when the tab changes.
    val viewModel: OverviewViewModel = viewModel(factory = container.factory())
    // rememberSaveable keeps the chosen tab across activity recreation, such as rotation, and the
    // first start shows the overview.
    var destination by rememberSaveable { mutableStateOf(Destination.OVERVIEW) }
    Scaffold(
        bottomBar = {
            NavigationBar {
                // Items follow the declaration order of Destination, so reordering that enum
                // reorders the bar.
                for (d in Destination.entries) {
                    val label = stringResource(
                        when (d) {
                            Destination.OVERVIEW -> R.string.nav_overview
                            Destination.PLAN -> R.string.nav_plan
                            Destination.DIARY -> R.string.nav_diary
                            Destination.SETTINGS -> R.string.nav_settings
                        },
                    )
                    // An item is selected when it equals the current destination, so exactly one
                    // item is highlighted at a time.
                    NavigationBarItem(
                        selected = d == destination,
                        onClick = { destination = d },
                        icon = {
                            val icon = when (d) {
                                Destination.OVERVIEW -> Icons.Filled.Home
                                Destination.PLAN -> Icons.Filled.Place
                                Destination.DIARY -> Icons.Filled.DateRange
                                Destination.SETTINGS -> Icons.Filled.Settings
                            }
                            Icon(icon, contentDescription = null)
                        },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        val modifier = Modifier.padding(padding)
        // Only the chosen screen is composed, and the previous one leaves the composition on each
        // switch.
        when (destination) {
            // The overview can switch to the plan tab itself, with the same effect as tapping the
            // plan item in the bar.
            Destination.OVERVIEW -> OverviewScreen(viewModel, modifier, onOpenPlan = { destination = Destination.PLAN })
            Destination.PLAN -> PlanScreen(viewModel, modifier)
            Destination.DIARY -> DiaryScreen(viewModel, modifier)
            Destination.SETTINGS -> SettingsScreen(viewModel, modifier)
        }
    }
}
