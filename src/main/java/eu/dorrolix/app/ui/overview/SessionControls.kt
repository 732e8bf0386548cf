/*
 * Compose UI for choosing a session's start hour and its length in minutes, with all values held
 * by the caller. SessionControls shows a start Field and a DurationField side by side and quick
 * start actions beneath them. Tapping the start field sets a saveable flag that opens StartDialog,
 * and choosing an hour there passes that hour's time string to onStart and closes the dialog.
 * Start values are ISO-style strings that the code cuts by fixed substring lengths and compares as
 * text. localNowIso builds such a string for the current minute, and it never returns an earlier
 * minute than its fallback.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import eu.dorrolix.app.R
import eu.dorrolix.app.core.HourSummary
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.theme.MicroLabel

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** Standard session lengths (minutes), short → long. */
val DURATIONS = listOf(15, 30, 45, 60, 75, 90, 105, 120, 150, 180, 240, 300, 360, 480)

/**
 * Session start field, duration picker and the start-time quick actions below them.
 */
@Composable
fun SessionControls(
    hours: List<HourSummary>,
    L: Labels,
    forecastNowIso: String,
    nowIso: String,
    /** Chosen session start (ISO) or null when none is set. */
    chosenStartIso: String?,
    durationMin: Int,
    onStart: (String) -> Unit,
    onClearStart: () -> Unit,
    onMinutes: (Int) -> Unit,
    modifier: Modifier = Modifier,
    /** Text shown in the optional field under the actions (only while a start is set). */
    note: String? = null,
    /** Change handler of that field; null hides it. */
    onNoteChange: ((String) -> Unit)? = null,
) {
    // Saveable, so an open start dialog stays open after the activity is recreated; only this flag
    // is owned here, while start, duration and note come from the caller.
    var pickStart by rememberSaveable { mutableStateOf(false) }

    Column(modifier) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                MicroLabel(stringResource(R.string.session_start))
                // With a start set, the cell reads as dayName of the start relative to
                // forecastNowIso followed by clockOf of the start; without one, it shows the
                // "none" text in the muted placeholder colour.
                Field(
                    value = chosenStartIso?.let { d ->
                        "${dayName(d, forecastNowIso)} ${clockOf(d)}"
                    } ?: stringResource(R.string.session_start_none),
                    placeholder = chosenStartIso == null,
                    description = stringResource(R.string.session_pick_title),
                    onClick = { pickStart = true },
                )
            }
            // The duration column has a fixed width, and the start column's weight(1f) takes
            // whatever width is left in the row.
            Column(Modifier.width(124.dp)) {
                MicroLabel(stringResource(R.string.session_duration))
                DurationField(durationMin, onMinutes)
            }
        }

        // Start-time actions right under the field: clear the start, or set it from now.
        Row(
            Modifier.padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The two states are exclusive: a set start offers only the clear action, and no start
            // offers the hint plus a link that passes nowIso unchanged to onStart.
            if (chosenStartIso != null) {
                InlineLink(stringResource(R.string.session_clear_start), onClearStart, accent = true)
            } else {
                // The weight uses fill = false, so a long hint can shrink to leave room for the
                // link but never stretches past its own text.
                Text(
                    stringResource(R.string.session_no_start),
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f, fill = false),
                )
                InlineLink(stringResource(R.string.session_from_now, clockOf(nowIso)), onClick = {
                    onStart(nowIso)
                })
            }
        }

        // The note field needs both a handler and a chosen start, and a null note is shown as
        // empty text.
        if (onNoteChange != null && chosenStartIso != null) {
            OutlinedTextField(
                note ?: "", onNoteChange,
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                label = { Text(stringResource(R.string.session_start)) },
                singleLine = true,
            )
        }
    }

    // The dialog sits outside the Column and so adds nothing to its layout. Confirming calls
    // onStart before clearing the flag, while dismissing only clears it.
    if (pickStart) StartDialog(
        hours = hours, L = L, forecastNowIso = forecastNowIso,
        initialStartIso = chosenStartIso,
        onConfirm = { onStart(it); pickStart = false },
        onDismiss = { pickStart = false },
    )
}

/** Dialog to pick the session start among the days and hours of [hours]. */
@Composable
fun StartDialog(
    hours: List<HourSummary>,
    L: Labels,
    forecastNowIso: String,
    initialStartIso: String?,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The day keys are the first 10 characters of each hour's time. toSet keeps first-seen order,
    // so days appear in the order of hours without repeats. The list is recomputed only when hours
    // changes.
    val days = remember(hours) { hours.map { it.time.substring(0, 10) }.toSet().toList() }
    // The selection is keyed by days, so it resets whenever the day list changes. It starts at the
    // initial start's day, or else at the first day, and stays null when hours is empty. If the
    // start's day is not among the days, no hours are listed until a day is tapped.
    var selectedDay by rememberSaveable(days) {
        mutableStateOf(initialStartIso?.substring(0, 10) ?: days.firstOrNull())
    }
    // Hour key (ISO up to the hour) of the current start, if any.
    val initialHour = initialStartIso?.substring(0, 13)
    // The confirm slot is empty because tapping an hour confirms at once through onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.session_pick_title)) },
        text = {
            Column {
                // accent = true gives the muted colour, so the selected day is the one drawn in
                // the stronger onSurface colour.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    days.forEach { d ->
                        InlineLink(dayName(d, forecastNowIso), { selectedDay = d }, accent = d != selectedDay)
                    }
                }
                // Only the hours of the selected day are listed. The hour whose first 13
                // characters (date plus hour) match the current start is drawn in the stronger
                // colour, and the others are muted.
                hours.filter { it.time.substring(0, 10) == selectedDay }.forEach { h ->
                    InlineLink(
                        clockOf(h.time), { onConfirm(h.time) },
                        accent = h.time.substring(0, 13) != initialHour,
                    )
                }
            }
        },
    )
}

/** Local time of [nowMillis] at [offsetSec] as ISO up to the minute, never earlier than [fallback]'s minute. */
fun localNowIso(nowMillis: Long?, offsetSec: Int, fallback: String): String {
    // The fallback must have at least 16 characters, or substring throws.
    val fb = fallback.substring(0, 16)    // ISO lexical compare is valid at minute precision too
    if (nowMillis == null) return fb
    // The time is converted at a fixed offset, not a zone, and the pattern drops seconds, so both
    // operands have the same fixed-width zero-padded form.
    val local = LocalDateTime.ofInstant(
        Instant.ofEpochMilli(nowMillis), ZoneOffset.ofTotalSeconds(offsetSec),
    ).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"))
    // This returns the later of the two minutes. For example, a clock-derived 09:58 against a
    // fallback of 10:00 on the same day returns the fallback's 10:00.
    return if (local.compareTo(fb) >= 0) local else fb
}

/** Clickable bordered cell with a single-line value, optional placeholder styling (none chosen)
 *  and a trailing dropdown arrow. */
@Composable
fun Field(
    value: String,
    placeholder: Boolean,
    description: String,
    onClick: () -> Unit,
) {
    // Clipping comes before border, background and clickable, so the fill and the ripple stay
    // inside the rounded corners. The top padding is applied first, so it lies outside the touch
    // area, and the inner padding lies inside it.
    val shape = RoundedCornerShape(12.dp)
    Row(
        Modifier
            .padding(top = 4.dp)
            .fillMaxWidth()
            .clip(shape)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
            .background(MaterialTheme.colorScheme.surfaceContainerHighest)
            .clickable(role = Role.Button, onClickLabel = description, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the text take the spare width and ellipsize, so the arrow always stays
        // visible.
        Text(
            value, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium,
            color = if (placeholder) MaterialTheme.colorScheme.onSurfaceVariant
                    else MaterialTheme.colorScheme.onSurface,
        )
        // The icon has no content description; the click label passed as description carries the
        // meaning for accessibility.
        Icon(Icons.Filled.ArrowDropDown, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Discreet tappable text — quick actions without button chrome. */
@Composable
fun InlineLink(label: String, onClick: () -> Unit, accent: Boolean = false) {
    // accent = true selects the muted onSurfaceVariant colour. Clipping before clickable keeps the
    // ripple rounded, and the vertical padding sits inside the clickable area, so it enlarges the
    // touch target.
    Text(
        label,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.SemiBold,
        color = if (accent) MaterialTheme.colorScheme.onSurfaceVariant
                else MaterialTheme.colorScheme.onSurface,
        textDecoration = TextDecoration.Underline,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(vertical = 4.dp),
    )
}

/** Duration picker: the minutes as text plus a dropdown with the standard presets. */
@Composable
fun DurationField(durationMin: Int, onChange: (Int) -> Unit) {
    // This uses plain remember, so the menu closes when the activity is recreated.
    var open by remember { mutableStateOf(false) }
    // A custom value outside the presets is listed in its sorted place.
    val presets = if (durationMin in DURATIONS) DURATIONS else (DURATIONS + durationMin).sorted()
    val description = stringResource(R.string.session_duration_description)
    val value = stringResource(R.string.session_minutes, durationMin)
    Box {
        // The wrapping Box gives accessibility one combined label, the description followed by the
        // minutes text.
        Box(Modifier.semantics { contentDescription = "$description: $value" }) {
            Field(
                value = value,
                placeholder = false,
                description = description,
                onClick = { open = true },
            )
        }
        DropdownMenu(open, { open = false }) {
            // With a duration of 100, the list reads …90, 100, 105…, and 100 is bold as the
            // current value. Picks are clamped to 15..480, so a current value outside that range,
            // such as 600, is listed but reports 480 when chosen.
            presets.forEach { m ->
                DropdownMenuItem(
                    text = {
                        Text(
                            stringResource(R.string.session_minutes, m),
                            fontWeight = if (m == durationMin) FontWeight.SemiBold else null,
                        )
                    },
                    onClick = { open = false; onChange(m.coerceIn(15, 480)) },
                )
            }
        }
    }
}
