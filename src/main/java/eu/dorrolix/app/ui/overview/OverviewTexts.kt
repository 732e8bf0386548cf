package eu.dorrolix.app.ui.overview

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import eu.dorrolix.app.R
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

val ISO_MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")

/** Zeitanzeige einer Forecast-Uhrzeit "yyyy-MM-ddTHH:mm" → "HH:mm". */
internal fun clockOf(iso: String): String = iso.substring(11, 16)

/**
 * Tageslabel zur lokalisierten Anzeige aus einem Forecast-Zeitstempel.
 * Heute und vergangene Tage werden als "Heute" angezeigt; mit [dayAfter] = false
 * entfällt das Label "Übermorgen" zugunsten des Datums.
 */
@Composable
internal fun dayName(iso: String, nowIso: String, dayAfter: Boolean = true): String {
    val today = LocalDate.parse(nowIso.substring(0, 10))
    val day = LocalDate.parse(iso.substring(0, 10))
    // Only the date parts are compared, so 23:59 to 00:01 already counts as one day.
    val days = ChronoUnit.DAYS.between(today, day)
    return when {
        days <= 0L -> stringResource(R.string.day_today)
        days == 1L -> stringResource(R.string.day_tomorrow)
        days == 2L && dayAfter -> stringResource(R.string.day_after_tomorrow)
        else -> {
            val de =
                LocalConfiguration.current
                    .locales[0]
                    .language == "de"
            // German locales put the day before the month. The locale also sets the weekday names.
            day.format(DateTimeFormatter.ofPattern(if (de) "EE, dd.MM." else "EEE, MM/dd", LocalConfiguration.current.locales[0]))
        }
    }
}

/** [dayName] under the name the plan cards call it by. */
@Composable
internal fun dayLabel(iso: String, nowIso: String): String = dayName(iso, nowIso)

/**
 * Forecast-Stunden, die eine Session berührt, als Startzeitpunkte "yyyy-MM-ddTHH:mm"
 * (die angebrochene erste Stunde zählt mit).
 * Lenient: ein defektes Forecast-Timestamp-Format liefert leere Liste statt Absturz.
 */
internal fun sessionHours(startIso: String, minutes: Int): List<String> {
    // A timestamp shorter than 16 characters or unparsable ends up here as an empty list instead
    // of throwing.
    val start = runCatching { LocalDateTime.parse(startIso.substring(0, 16)) }.getOrNull() ?: return emptyList()
    val end = start.plusMinutes(minutes.toLong())
    // Truncating lets the partly covered first hour count: start 10:30 with 60 minutes ends 11:30
    // and yields 10:00 and 11:00. An exact-hour start with zero minutes yields nothing.
    var hour = start.truncatedTo(ChronoUnit.HOURS)
    val out = mutableListOf<String>()
    while (hour.isBefore(end)) {
        out += hour.format(ISO_MINUTES)
        hour = hour.plusHours(1)
    }
    return out
}

/** Begrenzende Faktoren, absteigend nach ihrem Wert sortiert. */
internal fun limitingFactors(factors: Map<String, Double>): List<Map.Entry<String, Double>> =
    factors.entries.sortedByDescending { it.value }
