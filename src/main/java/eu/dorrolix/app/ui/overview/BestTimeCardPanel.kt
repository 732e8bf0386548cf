package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.Composable
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.theme.LocalSignalColors
import eu.dorrolix.app.ui.theme.SwCard

@Composable
fun BestTimeCard(o: DayOverview, L: Labels?, index: Int, onPrevious: (Int) -> Unit, onToday: () -> Unit, onNext: (Int) -> Unit, onLink: () -> Unit) {
    val colors = LocalSignalColors.current
    // The evaluation may be null. The summary then stays null too.
    val evaluation = evaluateSession(o.quarters, index, o.hours.size, o.nowMs, o.time, o.utcOffsetSeconds)
    // Hour summary the selected session is rated by.
    val summary = evaluation?.let { start -> o.hours.find { it.time.take(13) == start.startIso.take(13) } }
    // A hard window takes precedence. Otherwise the highest average score is used, and the result
    // is null when there are no windows.
    val window = o.hardWindow ?: o.windows.maxByOrNull { it.avgScore }
    SwCard {
        BestTimeSwCardContent(o, L, evaluation, index, onPrevious, onToday, onNext, summary, window, onLink, colors)
    }
}
