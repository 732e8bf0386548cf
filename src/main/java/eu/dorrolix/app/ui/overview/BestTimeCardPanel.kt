package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.theme.LocalSignalColors
import eu.dorrolix.app.ui.theme.SwCard
import androidx.compose.ui.unit.dp

@Composable
fun BestTimeCard(o: DayOverview, L: Labels, durationMin: Int, onStart: (String) -> Unit, onClearStart: () -> Unit, onMinutes: (Int) -> Unit, onLink: () -> Unit) {
    val colors = LocalSignalColors.current
    // The evaluation may be null. The summary then stays null too.
    val evaluation = o.session
    // Hour summary the selected session is rated by: its weakest hour.
    val summary = evaluation?.worst
    // A hard window takes precedence. Otherwise the easy window is used, and the result is null
    // when there are no windows.
    val window = o.hardWindow ?: o.easyWindow
    SwCard(Modifier.fillMaxWidth(), contentPadding = 0.dp) {
        BestTimeSwCardContent(o, L, evaluation, durationMin, onStart, onClearStart, onMinutes, summary, window, onLink, colors)
    }
}
