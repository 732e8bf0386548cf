package eu.dorrolix.app.ui.diary

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import eu.dorrolix.app.data.readImportFiles
import eu.dorrolix.app.ui.overview.OverviewContent
import eu.dorrolix.app.ui.overview.OverviewRouteAction
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.plan.applyHeatFeedback
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Feedback on the shown day's forecast for the current sport; applyHeatFeedback applies it. */
fun OverviewViewModel.giveFeedback(verdict: String) {
    val day = (state.value.content as? OverviewContent.Ready)?.overview ?: return
    val profile = state.value.score?.heatProfile ?: return
    viewModelScope.launch { applyHeatFeedback(this@giveFeedback, profile, verdict, day, state.value.sport) }
}

/** Takes over the diary's calibrated heat profile (OverviewRouteAction kind 5). */
fun OverviewViewModel.applyCalibration() {
    OverviewRouteAction(5, this)()
}

/** Drops one stored entry by id and describes the diary again. */
fun OverviewViewModel.removeDiaryEntry(id: String) {
    settings.diary = settings.diary.filter { it.id != id }
    diaryJob?.cancel()
    diaryJob = viewModelScope.launch { describeDiary() }
}

/** Reads the picked files and imports their activities; busy until ActivityImport ends. */
fun OverviewViewModel.importActivities(uris: List<String>, context: Context) {
    _state.update { it.copy(importBusy = true) }
    val app = context.applicationContext
    viewModelScope.launch { ActivityImport(this@importActivities, readImportFiles(uris.map(Uri::parse), app), state.value.place)() }
}

