/*
 * Draws one of five column bodies chosen by bodyId: a day outlook (0), a rock conditions panel
 * (1), an alert with a duration suggestion (2), a time profile editor list (3), and, for any other
 * id, a self-check panel. The class implements Function3 over ColumnScope, Composer and Int, so an
 * instance can be passed where a composable column lambda is expected, and invoke forwards those
 * three arguments into the content lambda. Data arrives only through the five slots. State flows
 * back to the caller through the callbacks in slots that branches 1, 2 and 3 read. MutableState
 * objects in branch 2 and the fallback are read and written here but owned by whoever built the
 * instance.
 */
package eu.dorrolix.app.ui.overview

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import eu.dorrolix.app.R
import eu.dorrolix.app.core.AlertInfo
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RockInfo
import eu.dorrolix.app.core.RockSettings
import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.core.TimeProfileSet
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.plan.FallbackProfileOptions
import eu.dorrolix.app.ui.settings.Muted
import eu.dorrolix.app.ui.settings.TimeProfileEditor
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.ScoreGauge
import eu.dorrolix.app.ui.theme.SignalColors

import kotlinx.coroutines.CoroutineScope

/**
 * The five untyped slots mean different things per bodyId, and each branch casts them in its own
 * order. A value in the wrong slot throws ClassCastException only when the content is composed,
 * not at construction.
 */
@OptIn(ExperimentalLayoutApi::class)
class CardColumnBodies(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val bodyId: Int,
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Reorders the arguments into the slot order branch 1 casts: info, settings, onChange, format,
     * labels.
     */
    constructor(
        info: RockInfo,
        labels: Labels,
        format: UnitFormat,
        settings: RockSettings,
        onChange: (RockSettings) -> Unit,
    ) : this(info, settings, onChange, format, labels, 1)

    /**
     * Reorders the arguments into the slot order branch 3 casts: profileSet, newLabel, settings,
     * onChange, labels. Branches 0, 2 and the fallback have no typed constructor, so callers must
     * match their cast order by hand.
     */
    constructor(
        profileSet: TimeProfileSet,
        settings: ScoreSettings,
        labels: Labels,
        onChange: (TimeProfileSet) -> Unit,
        newLabel: String,
    ) : this(profileSet, newLabel, settings, onChange, labels, 3)

    /**
     * The lambda is built once per instance, and bodyId is matched again on every composition. The
     * suppression covers the generic casts. At runtime `as (RockSettings) -> Unit` only checks for
     * a one-argument function, and `as MutableState<Int?>` only checks for MutableState. A wrong
     * type argument therefore fails later, when the callback runs or the value is read, not at the
     * cast.
     */
    @Suppress("UNCHECKED_CAST")
    private val content: @Composable ColumnScope.() -> Unit = {
        when (bodyId) {
            // Outlook body: a header, then one row per entry of overview.days, in list order.
            0 -> {
                val overview = first as DayOverview
                val bestDate = second as String
                val colors = third as SignalColors
                // The fourth slot is used only by format.temp for the peak heat line below.
                val format = fourth as UnitFormat
                // Labels may be null here, unlike the other branches. Heat names then fall back to
                // their raw keys.
                val labels = fifth as Labels?
                Column(modifier = Modifier.padding(20.dp)) {
                    // Eyebrow, title and hint stack with 2dp gaps. Only the title carries the
                    // heading semantics, so screen readers can jump to it.
                    MicroLabel(stringResource(R.string.outlook_eyebrow))
                    Text(
                        text = stringResource(R.string.outlook_title),
                        modifier = Modifier.padding(top = 2.dp).semantics { heading() },
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = stringResource(R.string.outlook_hint),
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The 12dp top padding separates the day rows from the hint. spacedBy puts 8dp
                    // between rows but none before the first.
                    Column(
                        modifier = Modifier.padding(top = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // An empty days list leaves only the header and an empty column.
                        for (entry in overview.days) {
                            // Days without a hard window show their easy window instead.
                            val window = entry.hardWindow ?: entry.easyWindow
                            // Only the entry whose date equals bestDate gets the border and the
                            // best tag. If bestDate matches no entry, no row is highlighted.
                            val isBest = entry.dateIso == bestDate
                            // Modifier order matters here. clip comes before background, so the
                            // fill gets the rounded corners. The optional border is drawn before
                            // padding, so the 12dp padding sits inside the outline.
                            // mergeDescendants makes accessibility services read the whole row as
                            // one element.
                            Row(
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(16.dp))
                                        .background(MaterialTheme.colorScheme.surfaceVariant)
                                        .then(
                                            if (isBest) {
                                                // The border uses the same 16dp corner shape as the
                                                // clip, so the outline follows the rounded fill.
                                                Modifier.border(
                                                    2.dp,
                                                    MaterialTheme.colorScheme.onSurface,
                                                    RoundedCornerShape(16.dp),
                                                )
                                            } else {
                                                // A bare Modifier adds nothing to the chain, so rows
                                                // that are not the best keep only fill and padding.
                                                Modifier
                                            },
                                        )
                                        .padding(12.dp)
                                        .semantics(mergeDescendants = true) {},
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Without any window the gauge is omitted. The text column then
                                // starts at the row's left edge.
                                if (window != null) {
                                    // The gauge colour comes from the hour that starts the window.
                                    // If no hour matches, the whole overview's rating is used
                                    // instead.
                                    val hourSummary = entry.hours.firstOrNull { it.time == window.startIso }
                                    ScoreGauge(
                                        window.avgScore,
                                        colors.of(hourSummary?.rating ?: overview.rating),
                                        size = 48.dp,
                                    )
                                }
                                // weight(1f) gives this column all the width left after the 48dp
                                // gauge and the 12dp spacing.
                                Column(modifier = Modifier.weight(1f)) {
                                    // dateIso holds only a date, so midnight is appended to give
                                    // it a time part.
                                    val dayText = dayName(entry.dateIso + "T00:00", overview.time)
                                    // Only the best day gets " · " plus the best string after its
                                    // day text. Every other day shows the day text alone.
                                    val str = dayText + if (isBest) " · " + stringResource(R.string.outlook_best) else ""
                                    MicroLabel(str)
                                    if (window != null) {
                                        // hardWindow being null is exactly the case where window
                                        // came from easyWindow, so this tag marks the fallback.
                                        val easyTag =
                                            stringResource(R.string.outlook_easy).takeIf { entry.hardWindow == null }
                                        // takeIf yields null when window.nighttime is false, which
                                        // drops the tag.
                                        val nightTag = stringResource(R.string.outlook_night).takeIf { window.nighttime }
                                        // listOfNotNull keeps the order easy, then night. With
                                        // neither tag the text is only the time range.
                                        val tags = listOfNotNull(easyTag, nightTag)
                                        val text =
                                            buildAnnotatedString {
                                                // The range is clockOf of the start and end ISO
                                                // strings, joined by an en dash.
                                                append(clockOf(window.startIso) + "–" + clockOf(window.endIso))
                                                for (tag in tags) {
                                                    withStyle(
                                                        SpanStyle(
                                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                            fontSize = 12.sp,
                                                            fontWeight = FontWeight.Normal,
                                                        ),
                                                    ) {
                                                        // Tags follow the bold 16sp time range with two
                                                        // spaces, in a smaller, normal-weight, muted style.
                                                        append("  $tag")
                                                    }
                                                }
                                            }
                                        // Bold and 16sp are the base style for the whole annotated
                                        // string. The tag spans override them with their own size,
                                        // weight and colour.
                                        Text(
                                            text = text,
                                            modifier = Modifier.padding(top = 2.dp),
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold,
                                        )
                                    } else {
                                        // Shown when the day has neither a hard nor an easy
                                        // window.
                                        Text(
                                            text = stringResource(R.string.outlook_none),
                                            modifier = Modifier.padding(top = 2.dp),
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    }
                                    // Copying to a local lets the null check smart-cast peakHeat
                                    // for the lines below.
                                    val peakHeat = entry.peakHeat
                                    if (peakHeat != null) {
                                        // wbgt is formatted through format.temp with 1 as the
                                        // second argument.
                                        val temperature = format.temp(peakHeat.wbgt, 1)
                                        // An unknown heat key, or absent labels, shows the raw
                                        // key.
                                        val heat = labels?.heat?.get(peakHeat.heat) ?: peakHeat.heat
                                        // The peak line is capped at one 11sp line and ends in an
                                        // ellipsis when too long for the column.
                                        Text(
                                            text = stringResource(R.string.outlook_peak, temperature, heat),
                                            modifier = Modifier.padding(top = 2.dp),
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontSize = 11.sp,
                                            lineHeight = 14.sp,
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Rock body. It matches RockCard in ConditionCards.kt, except that the unit format
            // comes from the fourth slot instead of LocalUnits, and the chips come from
            // RockTypeOptions and RockSunOptions.
            1 -> {
                val info = first as RockInfo
                val settings = second as RockSettings
                // Only the Function1 type is checked here. A callback with a different parameter
                // type fails only when a chip calls it.
                val onChange = third as (RockSettings) -> Unit
                val format = fourth as UnitFormat
                val labels = fifth as Labels
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Heading(stringResource(R.string.rock_title))
                    MutedText(stringResource(R.string.rock_lead))
                    // The two Fact blocks sit side by side, 24dp apart: state with moisture, then
                    // last rain with the rain window text.
                    Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                        val stateTitle = stringResource(R.string.rock_state)
                        // An unmapped state is shown as its raw value.
                        val stateLabel = labels.rock.zustand[info.state] ?: info.state
                        val moistureMm = info.moistureMm
                        Fact(
                            stateTitle,
                            stateLabel,
                            stringResource(
                                R.string.rock_moisture,
                                if (format.metric) {
                                    // In metric mode the millimetre value is formatted unchanged
                                    // with 1 as the second argument.
                                    UnitFormat.number(moistureMm, 1) + " mm"
                                } else {
                                    // Converts millimetres to inches at 25.4 mm per inch, with two
                                    // decimals. For example, 12.7 mm / 25.4 gives 0.5 in.
                                    UnitFormat.number(moistureMm / 25.4, 2) + " in"
                                },
                            ),
                            null,
                        )
                        val daysSinceRain = info.daysSinceRain
                        val lastRainTitle = stringResource(R.string.rock_last_rain)
                        // Null means no rain on record and 0 means rain today. Any other count
                        // picks a plural form, with the count also used as the format argument.
                        val lastRain =
                            if (daysSinceRain == null) {
                                stringResource(R.string.rock_rain_none)
                            } else if (daysSinceRain != 0) {
                                // daysSinceRain serves twice, once to pick the plural form and
                                // once as the format argument. A count of 3, for example, selects
                                // the form for 3 and fills in 3.
                                pluralStringResource(R.plurals.rock_rain_days, daysSinceRain, daysSinceRain)
                            } else {
                                stringResource(R.string.rock_rain_today)
                            }
                        // The fourth Fact argument is null here, as in the moisture fact above.
                        Fact(lastRainTitle, lastRain, stringResource(R.string.rock_rain_window), null)
                    }
                    // The warning appears only while sandstoneBan is true. Otherwise the type
                    // label follows the facts row directly.
                    if (info.sandstoneBan) {
                        Warning(stringResource(R.string.rock_sandstone))
                    }
                    MicroLabel(stringResource(R.string.rock_type))
                    // FlowRow wraps the chips onto further lines when they do not fit the width.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The chips get the current settings and onChange. What they show depends
                        // on the settings in the second slot, so a change appears once the caller
                        // supplies new settings.
                        RockTypeOptions(labels, settings, onChange)
                    }
                    MicroLabel(stringResource(R.string.rock_sun))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        RockSunOptions(labels, settings, onChange)
                    }
                    SmallText(stringResource(R.string.rock_note))
                }
            }

            // Alert body: subject line, title, message list, an apply button or an alternative,
            // and an optional applied confirmation.
            2 -> {
                val overview = first as DayOverview
                val accent = second as Color
                val alert = third as AlertInfo
                val onApply = fourth as (Int) -> Unit
                // applied is owned by the caller. The confirmation therefore lasts as long as the
                // caller keeps passing the same state object.
                val applied = fifth as MutableState<Int?>
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Copying session to a local allows the null check below to smart-cast it.
                    val session = overview.session
                    val time = overview.time
                    // When there is a session, substring(11, 16) takes the HH:mm part of an ISO
                    // string shaped yyyy-MM-ddTHH:mm. A startIso shorter than 16 characters would
                    // throw StringIndexOutOfBoundsException.
                    val subject =
                        if (session != null) {
                            stringResource(
                                R.string.alert_subject_session,
                                dayLabel(session.startIso, time),
                                session.startIso.substring(11, 16),
                            )
                        } else {
                            // With no session, the subject describes the current hour range of
                            // overview.time.
                            stringResource(R.string.alert_subject_now, hourRange(time))
                        }
                    // The accent colour comes from the second slot and tints only this subject
                    // label.
                    MicroLabel(subject, color = accent)
                    Text(
                        text = alert.title,
                        modifier = Modifier.semantics { heading() },
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Each message becomes its own line, prefixed with a middle dot. An empty list
                    // adds no lines.
                    for (message in alert.messages) {
                        Text(
                            text = "· $message",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    val suggestedMinutes = alert.suggestedMinutes
                    // Three cases follow. Null shows neither a button nor the alternative, a
                    // non-zero value offers the apply button, and exactly 0 shows the alternative
                    // instead.
                    if (suggestedMinutes == null || suggestedMinutes != 0) {
                        // This repeats the null exclusion, which smart-casts suggestedMinutes to
                        // Int for the click lambda and the label. For example, null passes the
                        // outer check but stops here, while 20 reaches the button.
                        if (suggestedMinutes != null) {
                            // The button reports the minutes to onApply and also stores them in
                            // applied, which makes the confirmation line below appear. Only the
                            // last applied value is kept.
                            Button(
                                onClick = {
                                    onApply(suggestedMinutes)
                                    applied.value = suggestedMinutes
                                },
                            ) {
                                // The button label contains the suggested minutes.
                                Text(stringResource(R.string.alert_apply, suggestedMinutes))
                            }
                            // The planned minutes line only appears alongside the button, never in
                            // the null or 0 cases.
                            Text(
                                text = stringResource(R.string.alert_planned, alert.plannedMinutes),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    } else {
                        // Reached only when suggestedMinutes is exactly 0.
                        Text(
                            text = stringResource(R.string.alert_no_duration, alert.alternative),
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Read once, so the null check and the text use the same value.
                    val value = applied.value
                    // The confirmation is independent of the three cases above. It stays visible
                    // after a click even if a later alert has no suggestion.
                    if (value != null) {
                        Text(
                            text = stringResource(R.string.alert_applied, value),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // This line is always shown, whatever the alert contains.
                    Text(
                        text = stringResource(R.string.alert_where_to_change),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Time profile body: one editor per profile, an add button, and the fallback options.
            3 -> {
                val profileSet = first as TimeProfileSet
                val newLabel = second as String
                val settings = third as ScoreSettings
                val onChange = fourth as (TimeProfileSet) -> Unit
                val labels = fifth as Labels
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Muted(stringResource(R.string.times_lead))
                    val profiles = profileSet.profiles
                    // Each profile gets a divider before its editor, and one more divider follows
                    // the list. Every editor is therefore enclosed by dividers.
                    for (profile in profiles) {
                        HorizontalDivider()
                        // The second argument is true for the profile whose id equals
                        // activeTimeProfileId. The third is true only when more than one profile
                        // exists. Both callbacks start from the profileSet of this composition:
                        // the first calls addOrReplace with false, the second calls remove by id,
                        // and each hands the resulting set to onChange.
                        TimeProfileEditor(
                            profile,
                            profile.id == settings.activeTimeProfileId,
                            profiles.size > 1,
                            labels,
                            { updated -> onChange(profileSet.addOrReplace(updated, false)) },
                            { onChange(profileSet.remove(profile.id)) },
                        )
                    }
                    HorizontalDivider()
                    // The add button disappears once 8 profiles exist, so this screen never adds a
                    // ninth.
                    if (profiles.size < 8) {
                        // The new profile's label is the string from the second slot.
                        OutlinedButton(onClick = { onChange(profileSet.withNewProfile(newLabel)) }) {
                            Text("+ " + stringResource(R.string.times_add))
                        }
                    }
                    MicroLabel(stringResource(R.string.times_fallback))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // FallbackProfileOptions receives the same set and callback as the
                        // editors, so all changes on this screen go through one onChange.
                        FallbackProfileOptions(profileSet, onChange)
                    }
                }
            }

            else -> {
                // Every bodyId other than 0 to 3 lands here. A mistyped id therefore expects these
                // five slot types and fails at the first cast.
                val scope = first as CoroutineScope
                val context = second as Context
                val checker = third as MatchResult
                val running = fourth as MutableState<Boolean>
                val output = fifth as MutableState<String>
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.settings_selfcheck_text))
                    // enabled reads running.value, so the button recomposes and turns off while
                    // running is true. runSelfCheck receives both states and the scope.
                    OutlinedButton(
                        onClick = { runSelfCheck(scope, running, output, context, checker) },
                        enabled = !running.value,
                    ) {
                        Text(stringResource(R.string.settings_selfcheck))
                    }
                    // Output is shown only when non-empty. SelectionContainer lets the user select
                    // and copy it.
                    if (output.value.length > 0) {
                        // The output text is read from the state on each composition, so new
                        // output replaces the old text.
                        SelectionContainer {
                            Text(output.value)
                        }
                    }
                }
            }
        }
    }

    /**
     * The three arguments are passed through unchanged, so the caller's ColumnScope, composer and
     * Int value reach the content lambda as given.
     */
    override fun invoke(
        p1: ColumnScope,
        p2: Composer,
        p3: Int,
    ) {
        // Runs the composable content on the caller's composer.
        @Suppress("UNCHECKED_CAST")
        (content as (ColumnScope, Composer, Int) -> Unit).invoke(p1, p2, p3)
    }
}
