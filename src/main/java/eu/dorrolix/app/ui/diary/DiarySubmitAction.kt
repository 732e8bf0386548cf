package eu.dorrolix.app.ui.diary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Submits the entry form when a duration is given, then clears the note
 * and marks the form as submitted.
 * Title and subtitle hold the entry's date and sport; the int value is its intensity.
 */
class DiarySubmitAction(
    private val onSubmit: (String, String, Int, Int, Double?, String) -> Unit,
    private val entryMinutes: Int?,
    private val entryWbgt: Double?,
    private val titleState: MutableState<String>,
    private val subtitleState: MutableState<String>,
    private val intensityHolder: MutableIntState,
    private val noteState: MutableState<String>,
    private val submittedState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Title and subtitle are read first, but they are used only when a duration is given.
        val title = titleState.value
        val subtitle = subtitleState.value
        // With no duration, nothing is submitted and the note and submitted flag stay
        // unchanged.
        entryMinutes?.let {
            onSubmit(title, subtitle, it, intensityHolder.intValue, entryWbgt, noteState.value)
            // Only the note is cleared; title, subtitle and the int value carry over to the next
            // entry.
            noteState.value = ""
            submittedState.value = true
        }
    }
}
