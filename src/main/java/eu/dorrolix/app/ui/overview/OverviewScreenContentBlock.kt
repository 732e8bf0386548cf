/*
 * Captures the overview screen's inputs in an object. Its composable invoke passes them unchanged
 * and in the same order to OverviewScreenContent.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import kotlin.Unit

class OverviewScreenContentBlock(private val viewModel: OverviewViewModel, private val hasWarnings: Boolean, private val onOpenAlerts: () -> Unit, private val modifier: Modifier, private val onRequestConsent: () -> Unit) {
    @Composable
    operator fun invoke() {
        OverviewScreenContent(viewModel, hasWarnings, onOpenAlerts, modifier, onRequestConsent)
        return Unit
    }
}
