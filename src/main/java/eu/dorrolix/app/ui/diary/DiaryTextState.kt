/*
 * Wraps a string in a factory that creates a fresh MutableState per call.
 */
package eu.dorrolix.app.ui.diary

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun diaryTextState(value: String): () -> MutableState<String> =
    {
        mutableStateOf(value)
    }
