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

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import eu.dorrolix.app.ui.overview.setConsent
import eu.dorrolix.app.R
import eu.dorrolix.app.core.Calibration
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Diary
import eu.dorrolix.app.core.FeedbackEntry
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.overview.OverviewContent
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.theme.LocalSignalColors
import eu.dorrolix.app.ui.theme.SignalColors
import eu.dorrolix.app.ui.theme.SwCard
import eu.dorrolix.app.ui.theme.SwSection
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToLong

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
    // State is collected here only to choose the unit system. The content collects the same flow
    // again for everything else.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Providing the formatter above the content lets every card read LocalUnits.current without a
    // parameter. Flipping state.metric recomposes all of them with the new units.
    CompositionLocalProvider(LocalUnits provides UnitFormat(state.metric)) {
        DiaryScreenContent(viewModel, consented, onAcceptConsent, modifier)
    }
}

/** The root's entry: consent is the stored flag (prefs key consent.v1); accepting it here stores it. */
@Composable
fun DiaryScreen(viewModel: OverviewViewModel, modifier: Modifier) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    DiaryScreen(viewModel, state.consented, { viewModel.setConsent(true) }, modifier)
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

/**
 * The feedback card (the compiled forDiary body of DiaryScreenBodies): the day's WBGT and heat
 * zone, one button per verdict, the last message and the recent feedback in one line.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FeedbackCard(
    overview: DayOverview,
    labels: Labels,
    feedback: List<FeedbackEntry>,
    message: String?,
    onFeedback: (String) -> Unit,
) {
    val units = LocalUnits.current
    // The zone is the label of the day's heat level; an unknown level shows its raw id.
    val zone = labels.heat[overview.heat] ?: overview.heat
    SwCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Heading(stringResource(R.string.feedback_title))
            Muted(
                stringResource(
                    R.string.feedback_lead,
                    units.temp(overview.effectiveWbgt, 1),
                    zone,
                ),
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                labels.diary.verdicts.forEach { choice ->
                    OutlinedButton(
                        onClick = DiaryChoiceClick(onFeedback, choice),
                        contentPadding = PaddingValues(horizontal = 16.dp),
                    ) { Text(choice.label) }
                }
            }
            // Only shown once a feedback or calibration left a message.
            if (message != null) {
                Text(
                    message,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // An empty list hides the recent line entirely.
            if (feedback.isNotEmpty()) {
                // Verdict ids with no matching label fall back to the raw id in the recent
                // line.
                val verdictLabels = labels.diary.verdicts.associate { it.id to it.label }
                val recent =
                    feedback.map { entry ->
                        stringResource(
                            R.string.feedback_recent,
                            entry.at.shortDate(),
                            verdictLabels[entry.verdict] ?: entry.verdict,
                            units.temp(entry.wbgt, 1),
                        )
                    }
                // All entries are joined into one small line rather than one row per
                // entry.
                Small(recent.joinToString("  ·  "))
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
    // The form gets the state holders; the delegates below read and set the same states.
    val dateState = rememberSaveable(today, init = diaryTextState(today))
    var date by dateState
    val entrySport = rememberSaveable(sport, init = diaryTextState(sport))
    val durationState = rememberSaveable(init = diaryTextState(""))
    val duration by durationState
    // An intensity of 0 means none chosen and shows as an empty selection. A choice whose id
    // is not an integer is also stored as 0.
    // The form refuses to save without one.
    val intensity = rememberSaveable { mutableIntStateOf(0) }
    val units = LocalUnits.current
    // The field follows the unit: a rider set to Fahrenheit sees Fahrenheit. It is converted
    // back to Celsius on reading.
    val wbgtState = rememberSaveable(overview.effectiveWbgt, units.metric) {
        // In Fahrenheit mode the Celsius forecast is converted for display, for example 30.0
        // becomes 30 × 9 / 5 + 32 = 86.0.
        val shown = if (units.metric) overview.effectiveWbgt else overview.effectiveWbgt * 9 / 5 + 32
        // Multiplying by ten, rounding and dividing keeps one decimal: 27.35 becomes 273.5, rounds
        // to 274 and gives 27.4.
        mutableStateOf(((shown * 10).roundToLong() / 10.0).toString())
    }
    val wbgt by wbgtState
    val note = rememberSaveable(init = diaryTextState(""))
    val pickingState = rememberSaveable { mutableStateOf(false) }
    var pickingDate by pickingState
    val added = rememberSaveable { mutableStateOf(false) }

    // Empty, non-numeric, zero or negative input gives null, and the form refuses to save.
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

    // The form body is DiaryEntryCardContent; the date button there opens the dialog below.
    SwCard(modifier = Modifier.fillMaxWidth()) {
        DiaryEntryCardContent(
            sportLabel, pickingState, labels, note, minutes, onAdd, dateState, entrySport, intensity, wbgtCelsius,
            added, durationState, wbgtState, units,
        )()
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

/**
 * The calibration the diary proposes (the compiled body in plan/ThreeCaptureContent, bodyId 1): its
 * summary and, when it changes the profile, one row per change and the apply button.
 */
@Composable
private fun CalibrationCard(
    calibration: Calibration,
    sportLabel: String,
    onApply: () -> Unit,
) {
    SwCard(modifier = Modifier.fillMaxWidth()) {
        Heading(stringResource(R.string.calibration_title, sportLabel))
        Muted(calibration.summary)
        // The divider, change rows, note and confirm button appear only when the calibration
        // changed.
        if (calibration.changed) {
            HorizontalDivider()
            for (change in calibration.changes) {
                // The precision comes from change.digits. With digits 1, a before
                // value of 12.34 prints as "12.3". Locale.ROOT keeps the decimal
                // separator a dot whatever the device locale is.
                val format = "%." + change.digits + "f"
                // mergeDescendants is true, so accessibility reads each row's label
                // and change text as one node.
                Row(Modifier.semantics(mergeDescendants = true) {}) {
                    // fill is true, so the label takes all the width left over and pushes
                    // the change text to the row's end.
                    Text(change.label, Modifier.weight(1.0f, true), style = MaterialTheme.typography.bodyMedium)
                    val locale = Locale.ROOT
                    // The fourth value is the signed difference. Before 12.3 and after
                    // 13.0 with digits 1 gives "+0.7", a drop gives a leading "-", and no
                    // change gives "+0.0".
                    val changeText = stringResource(
                        R.string.calibration_change,
                        String.format(locale, format, change.before),
                        String.format(locale, format, change.after),
                        change.unit,
                        String.format(locale, "%+." + change.digits + "f", change.after - change.before),
                    )
                    Text(changeText, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                }
            }
            Small(stringResource(R.string.calibration_note))
            // Applying calibration is a single view model call with no arguments.
            Button(onClick = onApply, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.calibration_apply))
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
    // The body is DiarySection: stats, the last ten entries and a delete button each.
    SwCard(modifier = Modifier.fillMaxWidth(), contentPadding = 0.dp) {
        DiarySection(diary, units, colors, onRemove, sports, intensity)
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
    onImport: (uris: List<String>, context: Context) -> Unit,
) {
    // The view model reads the picked files through this context.
    val context = LocalContext.current

    // OpenDocument returns a content URI, or null when the user backs out. Null is ignored, and a
    // picked file is passed on as a one-element list of URI strings.
    val picker =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) onImport(listOf(uri.toString()), context)
        }

    // The body is importCardContent: lead, pick button (busy while importing), the view model's
    // message and the place that files without a position fall back to.
    SwSection(
        stringResource(R.string.import_title),
        Modifier.fillMaxWidth(),
        content = importCardContent(picker, busy, message, placeName),
    )
}

// --- Shared pieces -------------------------------------------------------

@Composable
internal fun Heading(text: String) = Text(
    text = text,
    style = MaterialTheme.typography.titleMedium,
    modifier = Modifier.semantics(mergeDescendants = false) { heading() },
)

/**
 * Muted text uses the surface-variant colour at medium body size, for lead-in and empty-state
 * text.
 */
@Composable
internal fun Muted(text: String) =
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)

/**
 * Small is the same colour at the smaller body size, for status lines and hints under controls.
 */
@Composable
internal fun Small(text: String) =
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

/**
 * Parses the first ten characters as an ISO date and formats day and month followed by dots. Any
 * input that does not parse is returned unchanged, so malformed dates still show as they are.
 */
internal fun String.shortDate(): String = runCatching {
    LocalDate.parse(this.take(10)).format(DateTimeFormatter.ofPattern("dd.MM."))
}.getOrDefault(this)

/**
 * Without consent the diary shows only this note and the accept button; the overview's consent
 * card says what the consent covers.
 */
@Composable
private fun ConsentGate(onAccept: () -> Unit, modifier: Modifier) = Box(
    modifier = modifier.fillMaxSize().padding(32.dp),
    contentAlignment = Alignment.Center,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Muted(stringResource(R.string.diary_consent_needed))
        Button(onClick = onAccept) { Text(stringResource(R.string.diary_consent_accept)) }
    }
}
