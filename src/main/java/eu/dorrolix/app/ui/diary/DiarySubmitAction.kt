package eu.dorrolix.app.ui.diary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Submits the entry form when an item is selected, then clears the note
 * and marks the form as submitted.
 */
class DiarySubmitAction(
    private val onSubmit: (String, String, Int, Int, Double?, String) -> Unit,
    private val selectedId: Int?,
    private val amount: Double?,
    private val titleState: MutableState<String>,
    private val subtitleState: MutableState<String>,
    private val intState: MutableIntState,
    private val noteState: MutableState<String>,
    private val submittedState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Title and subtitle are read first, but they are used only when an item is selected.
        val title = titleState.value
        val subtitle = subtitleState.value
        // With no selected id, nothing is submitted and the note and submitted flag stay
        // unchanged.
        selectedId?.let {
            onSubmit(title, subtitle, it, intState.intValue, amount, noteState.value)
            // Only the note is cleared; title, subtitle and the int value carry over to the next
            // entry.
            noteState.value = ""
            submittedState.value = true
        }
    }
}
