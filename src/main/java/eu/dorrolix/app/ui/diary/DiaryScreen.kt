/*
 * Shows the diary tab. It reads the shared view model state and provides a metric or imperial
 * temperature formatter. Once consent is given and a forecast, labels and diary are all loaded, it
 * stacks five cards: forecast feedback, a new entry, calibration, stored entries and activity
 * import. Each card gets plain values plus a callback bound to a view model method, so every
 * change goes through the view model and returns as new state that recomposes the cards.
 * Unsubmitted input lives in saveable state inside the cards, and small text helpers and a date
 * shortener are shared by all of them.
 */
package eu.dorrolix.app.ui.diary

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import eu.dorrolix.app.R
import eu.dorrolix.app.core.Calibration
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Diary
import eu.dorrolix.app.core.FeedbackEntry
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.overview.ConsentGate
import eu.dorrolix.app.ui.overview.OverviewContent
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.overview.SyncLanguage
import eu.dorrolix.app.ui.theme.LocalSignalColors
import eu.dorrolix.app.ui.theme.SignalColors
import eu.dorrolix.app.ui.theme.SwCard
import eu.dorrolix.app.ui.theme.SwDropdown
import eu.dorrolix.app.ui.theme.SwKeyValue
import eu.dorrolix.app.ui.theme.SwLabeledText
import eu.dorrolix.app.ui.theme.SwNumberField
import eu.dorrolix.app.ui.theme.SwSection
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.roundToLong
import kotlinx.coroutines.launch

/**
 * Diary screen: feedback on the forecast, own entries, the calibration, the stored entries
 * and the activity import.
 */
@Composable
fun DiaryScreen(
    viewModel: OverviewViewModel,
    consented: Boolean,
    onAcceptConsent: () -> Unit,
    modifier: Modifier,
) {
    SyncLanguage(viewModel)
    // State is collected here only to choose the unit system. The content collects the same flow
    // again for everything else.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Providing the formatter above the content lets every card read LocalUnits.current without a
    // parameter. Flipping state.metric recomposes all of them with the new units.
    CompositionLocalProvider(LocalUnits provides UnitFormat(state.metric)) {
        DiaryScreenContent(viewModel, consented, onAcceptConsent, modifier)
    }
}

@Composable
private fun DiaryScreenContent(
    viewModel: OverviewViewModel,
    consented: Boolean,
    onAcceptConsent: () -> Unit,
    modifier: Modifier,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Without consent only the gate is composed. The early return skips every card, so nothing
    // below can trigger feedback, entries or imports.
    if (!consented) {
        ConsentGate(onAcceptConsent, modifier)
        return
    }

    // The overview exists only when content is Ready. Any other content state, or missing labels
    // or diary, shows the centred placeholder message instead of the cards.
    val overview = (state.content as? OverviewContent.Ready)?.overview
    val labels = state.labels
    val diary = state.diary
    if (overview == null || labels == null || diary == null) {
        Box(
            modifier = modifier.fillMaxSize().padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                stringResource(R.string.diary_needs_forecast),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        return
    }

    // If no sport label matches the current id, the raw id is shown as the label.
    val sportLabel = labels.sports.firstOrNull { it.id == state.sport }?.label ?: state.sport

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Column {
            Text(
                stringResource(R.string.diary_title),
                modifier = Modifier.semantics { heading() },
                style = MaterialTheme.typography.headlineSmall,
            )
            Muted(stringResource(R.string.diary_lead))
        }

        // Only feedback for the currently selected sport is passed, and only the first five in
        // list order.
        FeedbackCard(
            overview = overview,
            sportLabel = sportLabel,
            labels = labels,
            feedback = state.feedback.filter { it.sport == state.sport }.take(5),
            message = state.diaryMessage,
            onFeedback = viewModel::giveFeedback,
        )

        EntryCard(
            overview = overview,
            sport = state.sport,
            sportLabel = sportLabel,
            labels = labels,
            onAdd = viewModel::addDiaryEntry,
        )

        CalibrationCard(
            calibration = diary.calibration,
            sportLabel = sportLabel,
            onApply = viewModel::applyCalibration,
        )

        EntriesCard(
            diary = diary,
            labels = labels,
            onRemove = viewModel::removeDiaryEntry,
        )

        ImportCard(
            busy = state.importBusy,
            message = state.importMessage,
            placeName = state.place?.name,
            onImport = viewModel::importActivities,
        )
    }
}

// --- Feedback ------------------------------------------------------------

@Composable
private fun FeedbackCard(
    overview: DayOverview,
    sportLabel: String,
    labels: Labels,
    feedback: List<FeedbackEntry>,
    message: String?,
    onFeedback: (String) -> Unit,
) {
    val units = LocalUnits.current
    SwCard(modifier = Modifier.fillMaxWidth()) {
        Heading(stringResource(R.string.diary_feedback_title))
        Muted(stringResource(R.string.diary_feedback_lead))

        // Only the whole-number part of effectiveWbgt reaches units.temp, so 27.9 is formatted
        // from 27.
        Text(
            "${overview.time.shortDate()} · $sportLabel · ${units.temp(overview.effectiveWbgt.toInt())}",
            style = MaterialTheme.typography.titleSmall,
        )

        // One full-width button per feedback choice from the labels. A tap sends only that
        // choice's id to the view model.
        labels.diary.feedback.forEach { choice ->
            OutlinedButton(onClick = { onFeedback(choice.id) }, modifier = Modifier.fillMaxWidth()) {
                Text(choice.label)
            }
        }

        if (message != null) {
            Small(message)
        }

        if (feedback.isEmpty()) {
            Small(stringResource(R.string.diary_no_feedback))
        } else {
            // Stored feedback ids are mapped back to their labels. An id no longer in the labels
            // is shown as the raw id.
            val subjective = labels.diary.feedback.associate { it.id to it.label }
            feedback.forEach { entry ->
                SwLabeledText(
                    subjective[entry.feedback] ?: entry.feedback,
                    "${entry.date.shortDate()} · ${units.temp(entry.forecastWbgt)}",
                )
            }
        }
    }
}

// --- Own entry -----------------------------------------------------------

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EntryCard(
    overview: DayOverview,
    sport: String,
    sportLabel: String,
    labels: Labels,
    onAdd: (
        date: String,
        sport: String,
        durationMin: Int,
        intensity: Int,
        wbgt: Double?,
        note: String,
    ) -> Unit,
) {
    // The first ten characters are the date part of an ISO-style timestamp and serve as the
    // default entry date.
    val today = overview.time.take(10)
    // Keying on today resets the picked date when the forecast moves to another day. The sport
    // field resets the same way when the screen's sport changes.
    var date by rememberSaveable(today) { mutableStateOf(today) }
    var entrySport by rememberSaveable(sport) { mutableStateOf(sport) }
    var duration by rememberSaveable { mutableStateOf("") }
    var intensity by rememberSaveable { mutableIntStateOf(0) }
    val units = LocalUnits.current
    // The field follows the unit: a rider set to Fahrenheit sees Fahrenheit. It is converted
    // back to Celsius on reading.
    var wbgt by rememberSaveable(overview.effectiveWbgt, units.metric) {
        // In Fahrenheit mode the Celsius forecast is converted for display, for example 30.0
        // becomes 30 × 9 / 5 + 32 = 86.0.
        val shown = if (units.metric) overview.effectiveWbgt else overview.effectiveWbgt * 9 / 5 + 32
        // Multiplying by ten, rounding and dividing keeps one decimal: 27.35 becomes 273.5, rounds
        // to 274 and gives 27.4.
        mutableStateOf(((shown * 10).roundToLong() / 10.0).toString())
    }
    var note by rememberSaveable { mutableStateOf("") }
    var pickingDate by rememberSaveable { mutableStateOf(false) }
    var added by rememberSaveable { mutableStateOf(false) }

    // Empty, non-numeric, zero or negative input gives null. The submit button then sends 0
    // minutes.
    val minutes = duration.toIntOrNull()?.takeIf { it > 0 }
    // A comma is accepted as the decimal separator, so "27,5" reads as 27.5. Text that still fails
    // to parse gives a null temperature.
    val wbgtCelsius = wbgt.replace(",", ".").toDoubleOrNull()?.let {
        // Worked example for Fahrenheit: 81.5 gives (81.5 − 32) × 5 / 9 = 27.5, rounded through
        // 275 back to 27.5.
        if (units.metric) {
            it
        } else {
            // Back to °C, rounded to one decimal.
            (((it - 32) * 5 / 9 * 10).roundToLong()) / 10.0
        }
    }

    SwCard(modifier = Modifier.fillMaxWidth()) {
        Heading(stringResource(R.string.diary_add_title))
        // The date dropdown offers the forecast horizons. Its action button opens the calendar
        // dialog below for any other day.
        SwDropdown(
            stringResource(R.string.forecast_date),
            labels.horizons,
            date,
            stringResource(R.string.entry_date_pick),
            { date = it },
            actionLabel = stringResource(R.string.date_picker_title),
            onAction = { pickingDate = true },
        )
        SwDropdown(
            stringResource(R.string.diary_add_sport),
            labels.sports,
            entrySport,
            sportLabel,
            { entrySport = it },
        )
        SwNumberField(
            stringResource(R.string.diary_add_duration),
            duration,
            { duration = it },
            placeholder = "90",
            unit = "min",
        )
        // An intensity of 0 means none chosen and shows as an empty selection. A choice whose id
        // is not an integer is also stored as 0.
        SwDropdown(
            stringResource(R.string.diary_add_intensity),
            labels.diary.intensity,
            if (intensity > 0) intensity.toString() else "",
            stringResource(R.string.diary_intensity_placeholder),
            { id ->
                intensity = id.toIntOrNull() ?: 0
            },
        )
        // The label gets the forecast's effectiveWbgt as its format argument, while the field
        // itself holds the value in the current unit.
        SwNumberField(
            stringResource(R.string.diary_add_wbgt, overview.effectiveWbgt),
            wbgt,
            { wbgt = it },
            unit = units.tempUnit,
            step = 0.5,
            keyboard = KeyboardType.Decimal,
        )
        OutlinedTextField(
            value = note,
            onValueChange = { note = it },
            label = { Text(stringResource(R.string.diary_add_note)) },
            modifier = Modifier.fillMaxWidth(),
        )
        // After submitting, only the duration is cleared. Date, sport, intensity, temperature and
        // note stay for a similar next entry, and the confirmation stays visible from then on.
        Button(
            onClick = {
                onAdd(date, entrySport, minutes ?: 0, intensity, wbgtCelsius, note)
                duration = ""
                added = true
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.diary_add_submit))
        }
        if (added) {
            Small(stringResource(R.string.diary_added))
        }
    }

    // The dialog is composed only while pickingDate is true, so its picker state starts fresh from
    // the current date each time it opens.
    if (pickingDate) {
        // The date picker works in UTC midnight milliseconds, so the stored date is converted at
        // UTC. A date that does not parse gives no preselected day.
        val selected = runCatching {
            LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        }.getOrNull()
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = selected)
        DatePickerDialog(
            onDismissRequest = { pickingDate = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        pickerState.selectedDateMillis?.let {
                            // Converting back at UTC keeps the chosen day from shifting with the
                            // device's time zone. Confirming with no day selected leaves the date
                            // unchanged.
                            date = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString()
                        }
                        pickingDate = false
                    },
                ) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { pickingDate = false }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
        ) {
            DatePicker(state = pickerState)
        }
    }
}

// --- Calibration and entries ----------------------------------------------

@Composable
private fun CalibrationCard(
    calibration: Calibration,
    sportLabel: String,
    onApply: () -> Unit,
) {
    SwCard(modifier = Modifier.fillMaxWidth()) {
        Heading(stringResource(R.string.diary_calibration_title))
        // Until calibration is active, only a hint with the number of feedback entries collected
        // so far is shown.
        when {
            !calibration.active -> Muted(
                stringResource(R.string.diary_calibration_needs, calibration.feedbackCount),
            )

            else -> {
                // The format always prints a sign and one decimal, for example 0.8 shows as "+0.8"
                // and -0.4 as "-0.4". It uses the default locale, so the separator may be a comma.
                SwLabeledText(
                    stringResource(R.string.diary_calibration_bias),
                    "%+.1f".format(calibration.wbgtBias),
                )
                // Applying calibration is a single view model call with no arguments. The button
                // label names the current sport.
                Button(onClick = onApply, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.diary_calibration_apply, sportLabel))
                }
            }
        }
    }
}

@Composable
private fun EntriesCard(
    diary: Diary,
    labels: Labels,
    onRemove: (String) -> Unit,
) {
    val units = LocalUnits.current
    val colors: SignalColors = LocalSignalColors.current
    val sports = labels.sports.associate { it.id to it.label }
    val intensity = labels.diary.intensity.associate { it.id to it.label }
    SwCard(modifier = Modifier.fillMaxWidth()) {
        // The heading shows the entry count, including 0 when the list is empty.
        Heading(stringResource(R.string.diary_entries, diary.entries.size))
        if (diary.entries.isEmpty()) {
            Muted(stringResource(R.string.diary_no_entries))
        } else {
            diary.entries.forEach { entry ->
                SwKeyValue(
                    key = "${entry.date.shortDate()} · ${sports[entry.sport] ?: entry.sport}",
                    value = buildString {
                        // The value line is built only from the fields an entry has, in the order
                        // duration, intensity, temperature, note.
                        if (entry.durationMin != null) {
                            append(stringResource(R.string.units_minutes, entry.durationMin))
                        }
                        if (entry.intensity != null) {
                            // An intensity with no matching label is appended as its raw value.
                            append(" · ").append(intensity[entry.intensity] ?: entry.intensity)
                        }
                        if (entry.wbgt != null) {
                            // The stored Celsius value is cut to whole degrees before formatting,
                            // as in the feedback card.
                            append(" · ").append(units.temp(entry.wbgt.toInt()))
                        }
                        if (entry.note.isNotBlank()) append(" · ").append(entry.note)
                    },
                    action = { Text(stringResource(R.string.diary_remove), color = MaterialTheme.colorScheme.error) },
                    onAction = { onRemove(entry.id) },
                )
            }
        }
    }
}

// --- Import --------------------------------------------------------------

/**
 * Import activities from a file picked in the system file browser.
 */
@Composable
private fun ImportCard(
    busy: Boolean,
    message: String?,
    placeName: String?,
    onImport: (uris: List<String>) -> Unit,
) {
    // The context and coroutine scope are tied to this composition. The picker's result callback
    // launches the import in that scope.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // OpenDocument returns a content URI, or null when the user backs out. Null is ignored, and a
    // picked file is passed on as a one-element list of URI strings.
    val picker =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) scope.launch { onImport(listOf(uri.toString())) }
        }

    SwSection(
        stringResource(R.string.import_title),
        Modifier.fillMaxWidth(),
        stringResource(R.string.import_summary),
    ) {
        when {
            // While an import is running the pick button is replaced by a working notice, so no
            // second import can be started from this card.
            busy -> Text(
                stringResource(R.string.import_working),
                style = MaterialTheme.typography.bodyMedium,
            )

            else -> {
                // The MIME filter limits the system browser to ZIP archives and XML files.
                Button(
                    onClick = { picker.launch(arrayOf("application/zip", "text/xml", "application/xml")) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.import_pick))
                }
                // The tip names the current place when one is set and falls back to a generic tip
                // otherwise.
                Small(
                    if (placeName != null) {
                        stringResource(R.string.import_summary_place_tip, placeName)
                    } else {
                        stringResource(R.string.import_summary_tip)
                    },
                )
            }
        }

        // The view model's import message shows both while busy and afterwards.
        if (message != null) {
            Small(message)
        }
    }
}

// --- Shared pieces -------------------------------------------------------

@Composable
private fun Heading(text: String) = Text(
    text = text,
    style = MaterialTheme.typography.titleMedium,
    modifier = Modifier.semantics(mergeDescendants = false) { heading() },
)

/**
 * Muted text uses the surface-variant colour at medium body size, for lead-in and empty-state
 * text.
 */
@Composable
private fun Muted(text: String) =
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)

/**
 * Small is the same colour at the smaller body size, for status lines and hints under controls.
 */
@Composable
private fun Small(text: String) =
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

/**
 * Parses the first ten characters as an ISO date and formats day and month followed by dots. Any
 * input that does not parse is returned unchanged, so malformed dates still show as they are.
 */
private fun String.shortDate(): String = runCatching {
    LocalDate.parse(this.take(10)).format(DateTimeFormatter.ofPattern("dd.MM."))
}.getOrDefault(this)
