/*
 * A suspending effect that moves input focus to whatever element the stored FocusRequester is
 * attached to.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

class PlaceSearchEffect(private val focus: FocusRequester) {
    suspend operator fun invoke(scope: CoroutineScope) {
        focus.requestFocus()
    }
}
