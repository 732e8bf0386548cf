/*
 * Both functions turn a click handler and a row-scoped label into a composable lambda that draws a
 * Material 3 TextButton. Their code is identical, and only their names differ.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal fun routeTextButton(
    onClick: () -> Unit,
    label: @Composable RowScope.() -> Unit,
): @Composable () -> Unit = {
    TextButton(
        onClick = onClick,
        content = label,
    )
}

internal fun languageTextButton(
    onClick: () -> Unit,
    label: @Composable RowScope.() -> Unit,
): @Composable () -> Unit = {
    TextButton(
        onClick = onClick,
        content = label,
    )
}
