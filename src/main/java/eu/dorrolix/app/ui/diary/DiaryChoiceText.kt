package eu.dorrolix.app.ui.diary

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import eu.dorrolix.app.core.Choice

/** Shows the choice's id for [kind] 0, otherwise its label. */
fun DiaryChoiceText(
    choice: Choice,
    kind: Int,
): @Composable () -> Unit = {
    Text(
        text = if (kind == 0) choice.id else choice.label,
    )
}
