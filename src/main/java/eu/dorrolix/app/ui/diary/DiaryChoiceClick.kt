/*
 * Click handler that passes the captured choice's id to onSelect.
 */
package eu.dorrolix.app.ui.diary

import eu.dorrolix.app.core.Choice

class DiaryChoiceClick(
    private val onSelect: (String) -> Unit,
    private val choice: Choice,
) : () -> Unit {
    override fun invoke() {
        onSelect(choice.id)
    }
}
