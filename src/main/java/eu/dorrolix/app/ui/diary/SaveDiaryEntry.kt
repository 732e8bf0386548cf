package eu.dorrolix.app.ui.diary

import androidx.lifecycle.viewModelScope
import eu.dorrolix.app.core.DiaryEntry
import eu.dorrolix.app.ui.overview.OverviewContent
import eu.dorrolix.app.ui.overview.OverviewViewModel
import kotlinx.coroutines.launch
import java.util.UUID

// Tagebuch-Eintrag persistieren: speichern + in Settings ablegen.
fun OverviewViewModel.addDiaryEntry(date: String, activity: String, minutes: Int, effort: Int, wbgt: Double?, note: String?) {
    val settings = settings
    // Without a ready overview nothing is saved; score and heat come from that shown
    // snapshot.
    val snapshot = (_state.value.content as? OverviewContent.Ready)?.overview ?: return
    // Effort is clamped to 1..5. WBGT falls back to the snapshot and is rounded to one
    // decimal, e.g. 27.46 → 27.5. The note is trimmed and cut to 120 chars, and a blank
    // note becomes null.
    val entry = DiaryEntry(
        id = UUID.randomUUID().toString(),
        date = date,
        sport = activity,
        durationMin = minutes,
        intensity = effort.coerceIn(1, 5),
        wbgt = (wbgt ?: snapshot.effectiveWbgt).let { Math.round(it * 10) / 10.0 },
        score = snapshot.score,
        heat = snapshot.heat,
        note = note?.trim()?.take(120)?.takeIf { it.isNotBlank() },
    )
    // Newest entry first.
    settings.diary = listOf(entry) + settings.diary
    // Cancels any earlier persist still running, so only the newest launch continues.
    diaryJob?.cancel()
    diaryJob = viewModelScope.launch { describeDiary() }
}
