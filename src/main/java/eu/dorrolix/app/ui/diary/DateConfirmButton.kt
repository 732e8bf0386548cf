/*
 * Returns a composable lambda for a date picker's confirm button; on click it stores the picker's
 * selection, possibly null, in selectedDate, then sets showDatePicker to false.
 */
package eu.dorrolix.app.ui.diary

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

/** Confirm button of the date picker dialog: keeps the picked date and closes the dialog. */
@OptIn(ExperimentalMaterial3Api::class)
fun DateConfirmButton(
    datePickerState: DatePickerState,
    selectedDate: MutableState<Long?>,
    showDatePicker: MutableState<Boolean>,
): @Composable () -> Unit = {
    TextButton(
        onClick = {
            selectedDate.value = datePickerState.selectedDateMillis
            showDatePicker.value = false
        },
    ) {
        // Uses the platform's built-in OK string rather than an app resource.
        Text(stringResource(android.R.string.ok))
    }
}
