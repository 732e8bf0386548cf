/*
 * Stores the arguments of one TimeProfileEditor call and passes them through on invoke. onDelete
 * may be null, and changed is not kept as a property.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.runtime.Composable
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.TimeProfile

class TimeProfileEditorContent(
    val profile: TimeProfile,
    val isDefault: Boolean,
    val isFallback: Boolean,
    val labels: Labels,
    val onChange: (TimeProfile) -> Unit,
    val onDelete: (() -> Unit)?,
    changed: Int,
) {
    @Composable
    operator fun invoke() {
        TimeProfileEditor(profile, isDefault, isFallback, labels, onChange, onDelete)
    }
}
