/*
 * Renders three Compose bodies for the diary screen from one class that acts as a three-argument
 * composable lambda: a feedback card with verdict buttons and recent entries, a set of hour cells
 * for the selected day, and an editor for heat thresholds and comfort settings. A companion
 * factory picks the body by setting an integer id and fills only the fields that body reads, and
 * invoke switches on that id. No body changes data itself; user choices leave through callbacks,
 * as a verdict id, an hour's time string, a copied HeatProfile or a reset call. The hour body also
 * reads a shared MutableState holding the selected day index, so a change made to it elsewhere
 * changes which hours are listed.
 */
package eu.dorrolix.app.ui.diary

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import eu.dorrolix.app.R
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.FeedbackEntry
import eu.dorrolix.app.core.HeatPreset
import eu.dorrolix.app.core.HeatProfile
import eu.dorrolix.app.core.HourSummary
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.SettingsLabels
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.overview.clockOf
import eu.dorrolix.app.ui.settings.CommitSlider
import eu.dorrolix.app.ui.settings.Small as SettingsSmall
import eu.dorrolix.app.ui.settings.Stepper
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.SignalColors

/**
 * Composable bodies: [forDiary] builds the feedback card, [forHours] the hour grid
 * of the selected day, and [forPreset] the heat-profile editor.
 */
public class DiaryScreenBodies private constructor(
    private val bodyId: Int,
    private val format: UnitFormat?,
    private val overview: DayOverview?,
    private val preset: HeatPreset?,
    private val profile: HeatProfile?,
    private val subject: String?,
    private val description: String?,
    private val log: List<FeedbackEntry>?,
    private val days: List<String>?,
    private val entries: List<HourSummary>?,
    private val labels: Labels?,
    private val settingsLabels: SettingsLabels?,
    private val function: ((String) -> Unit)?,
    private val update: ((HeatProfile) -> Unit)?,
    private val function0: (() -> Unit)?,
    private val state: MutableState<Int>?,
    private val colors: SignalColors?,
) : Function3<Any, Composer, Int, Unit> {
    /**
     * Each factory fills only the fields its body reads and leaves the rest null. The `!!` reads
     * in invoke rely on bodyId always arriving together with those fields.
     */
    internal companion object {
        /**
         * Uses bodyId 0. Here `subject` holds the zone and `description` holds the optional date;
         * both are shown on the feedback card.
         */
        internal fun forDiary(
            format: UnitFormat,
            overview: DayOverview,
            zone: String,
            date: String?,
            log: List<FeedbackEntry>,
            labels: Labels,
            onRecordFeedback: (String) -> Unit,
        ): DiaryScreenBodies =
            DiaryScreenBodies(
                0,
                format,
                overview,
                null,
                null,
                zone,
                date,
                log,
                null,
                null,
                labels,
                null,
                onRecordFeedback,
                null,
                null,
                null,
                null,
            )

        /**
         * Uses bodyId 1. Here `subject` holds the date of the selected hour, and `function`
         * receives that hour's time when a cell is tapped.
         */
        internal fun forHours(
            hours: List<HourSummary>,
            date: String,
            labels: Labels?,
            onSelectHour:
                (
                    String,
                ) -> Unit,
            days: List<String>,
            selectedDay: MutableState<Int>,
            colors: SignalColors,
        ): DiaryScreenBodies =
            DiaryScreenBodies(
                1,
                null,
                null,
                null,
                null,
                date,
                null,
                null,
                days,
                hours,
                labels,
                null,
                onSelectHour,
                null,
                null,
                selectedDay,
                colors,
            )

        /**
         * Uses bodyId 2. Here `subject` holds the zone for the thresholds note, `update` receives
         * edited profiles, and `function0` resets them.
         */
        internal fun forPreset(
            activePreset: HeatPreset?,
            format: UnitFormat,
            profile: HeatProfile,
            onUpdate: (HeatProfile) -> Unit,
            zone: String,
            labels: SettingsLabels,
            onReset: () -> Unit,
        ): DiaryScreenBodies =
            DiaryScreenBodies(
                2,
                format,
                null,
                activePreset,
                profile,
                zone,
                null,
                null,
                null,
                null,
                null,
                labels,
                null,
                onUpdate,
                onReset,
                null,
                null,
            )
    }

    /**
     * Switches on bodyId and emits that body through runComposable with the composer passed in;
     * the scope argument is never read. Each branch unwraps the fields it needs with !!, which
     * holds because the matching factory sets them; labels in the hour body is the one field read
     * with a null check instead.
     */
    @OptIn(ExperimentalLayoutApi::class)
    override fun invoke(
        scope: Any,
        composer: Composer,
        changed: Int,
    ) {
        // Skips the body when the caller reports unchanged inputs and composition may skip
        if ((changed and 0x11) == 16 && composer.skipping) {
            // The masked test looks at two bits together: it passes only when the bit worth 16 is
            // set and the bit worth 1 is clear, so changed = 18 gives 18 and 17 = 16 and may skip,
            // while changed = 17 gives 17 and always composes.
            composer.skipToGroupEnd()
            return
        }
        // Any bodyId other than 0 or 1 falls through to the preset editor.
        when (bodyId) {
            // Feedback card: a heading, a lead line, one button per verdict, the optional date
            // line and the recent entries, stacked with 10 dp gaps inside 16 dp padding.
            0 -> runComposable(composer) {
                val format = format!!
                val labels = labels!!
                val onRecordFeedback = function!!
                Column(
                    Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Heading(stringResource(R.string.feedback_title))
                    // The effective WBGT of the day overview goes through format.temp with a
                    // second argument of 1, as for each recent entry below, so both WBGT values
                    // are formatted alike; subject here is the zone from forDiary.
                    Muted(
                        stringResource(
                            R.string.feedback_lead,
                            format.temp(overview!!.effectiveWbgt, 1),
                            subject!!,
                        ),
                    )
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Buttons follow the order of labels.diary.verdicts, and the callback
                        // receives the choice's id, the same key that verdictLabels maps back to a
                        // label below.
                        labels.diary.verdicts.forEach { choice ->
                            OutlinedButton(
                                onClick = { onRecordFeedback(choice.id) },
                                contentPadding = PaddingValues(horizontal = 16.dp),
                            ) { Text(choice.label) }
                        }
                    }
                    // Shown only when forDiary got a non-null date; description is a val, so the
                    // smart cast lets it be passed to Text directly.
                    if (description != null) {
                        Text(
                            description,
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Non-null for bodyId 0 because forDiary always passes a list. An empty list
                    // hides the recent line entirely.
                    if (log!!.isNotEmpty()) {
                        // Maps each verdict id to its label; if two verdicts share an id, the
                        // later one wins, as with any associate call.
                        val verdictLabels = labels.diary.verdicts.associate { it.id to it.label }
                        // Each entry becomes one string built from its shortened date, its verdict
                        // label and its WBGT; an entry whose verdict matches no id shows the raw
                        // verdict string instead.
                        val recent =
                            log.map { entry ->
                                stringResource(
                                    R.string.feedback_recent,
                                    shortDate(entry.at),
                                    verdictLabels[entry.verdict] ?: entry.verdict,
                                    format.temp(entry.wbgt, 1),
                                )
                            }
                        // Pieces are joined with a spaced middle dot, so three entries give a
                        // single line such as a  ·  b  ·  c.
                        Small(recent.joinToString("  ·  "))
                    }
                }
            }
            // Hour body: emits one cell per hour of the selected day straight into the caller's
            // layout, since this body adds no container of its own.
            1 -> runComposable(composer) {
                val days = days!!
                val selectedDay = state!!
                val colors = colors!!
                val onSelectHour = function!!
                val dayHours =
                    entries!!.filter {
                        // Hours whose time starts with days[index] are kept. When the index is
                        // outside 0 until days.size, the prefix falls back to an empty string,
                        // which every time starts with, so with 3 days and index 5 no hour is
                        // filtered out.
                        val index = selectedDay.value
                        it.time.startsWith(
                            if (index >= 0 && index < days.size) {
                                days[index]
                            } else {
                                ""
                            },
                        )
                    }
                for (hour in dayHours) {
                    val id = hour.time
                    val score = hour.score
                    val rating = hour.rating
                    // A cell counts as selected when its first 13 characters equal subject, the
                    // selected hour passed as date to forHours; characters 11 and 12 give the hour
                    // used in the spoken description.
                    val selected = id.substring(0, 13) == subject
                    val time = id.substring(11, 13)
                    // Falls back to rating.name when labels is null or has no entry for this
                    // rating.
                    val label = labels?.rating?.get(rating) ?: rating.name
                    // clearAndSetSemantics below replaces all child semantics with this text, so
                    // screen readers get one sentence per cell instead of the score and clock
                    // texts separately.
                    val a11y =
                        stringResource(
                            R.string.hour_description,
                            time,
                            score,
                            label,
                        )
                    // Modifier order matters: clip comes first so the border and the click ripple
                    // stay inside the rounded shape, and padding comes last so it lies inside the
                    // clickable and bordered area.
                    Column(
                        Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .then(
                                if (selected) {
                                    // Only the selected cell gets the 2 dp onSurface border; the
                                    // others get the plain Modifier, and since a border only
                                    // draws, the cell size is the same either way.
                                    Modifier.border(
                                        2.dp,
                                        MaterialTheme.colorScheme.onSurface,
                                        RoundedCornerShape(10.dp),
                                    )
                                } else {
                                    Modifier
                                },
                            ).clickable(onClick = { onSelectHour(hour.time) })
                            .clearAndSetSemantics {
                                contentDescription = a11y
                                // this.selected is the semantics property; the local selected of
                                // the same name supplies its value.
                                this.selected = selected
                            }.padding(4.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The swatch background comes from colors.of and the score colour from
                        // colors.on, both keyed by the same rating.
                        Box(
                            Modifier
                                .width(44.dp)
                                .height(32.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(colors.of(rating)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                "$score",
                                color = colors.on(rating),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        // clockOf formats the full time string for the label under the swatch,
                        // apart from the two-character hour used in the description.
                        Text(
                            clockOf(id),
                            Modifier.padding(top = 4.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
            else -> runComposable(composer) {
                // Preset editor: every control calls onUpdate with a copy of the current profile
                // that changes one field, so the shown values only move once the caller builds a
                // new body through forPreset with the updated profile.
                val format = format!!
                val profile = profile!!
                val labels = settingsLabels!!
                val onUpdate = update!!
                Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                    MicroLabel(stringResource(R.string.heat_preset))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A preset button sends that entry's whole profile, replacing every field
                        // at once rather than one.
                        labels.heatPresets.forEach { entry ->
                            OutlinedButton(
                                onClick = { onUpdate(entry.profile) },
                                contentPadding = PaddingValues(horizontal = 14.dp),
                            ) { Text(entry.label) }
                        }
                    }
                    // When no preset is active, preset is null and the custom note appears in
                    // place of a preset description.
                    SettingsSmall(preset?.description ?: stringResource(R.string.heat_custom_note))
                    HorizontalDivider()
                    // Only the unit label follows format.metric; the stepper values are passed as
                    // stored in the profile.
                    val unit = if (format.metric) "°C" else "°F"
                    MicroLabel(stringResource(R.string.heat_thresholds, unit))
                    // Each stepper edits one threshold field, in the order gelb, orange, rot,
                    // schwarz.
                    Stepper(stringResource(R.string.heat_from_gelb), profile.gelb) {
                        onUpdate(profile.copy(gelb = it))
                    }
                    Stepper(stringResource(R.string.heat_from_orange), profile.orange) {
                        onUpdate(profile.copy(orange = it))
                    }
                    Stepper(stringResource(R.string.heat_from_rot), profile.rot) {
                        onUpdate(profile.copy(rot = it))
                    }
                    Stepper(stringResource(R.string.heat_from_schwarz), profile.schwarz) {
                        onUpdate(profile.copy(schwarz = it))
                    }
                    // subject here is the zone from forPreset, inserted into the thresholds note.
                    SettingsSmall(stringResource(R.string.heat_thresholds_note, subject!!))
                    HorizontalDivider()
                    // Shows comfortWbgt through format.temp with second argument 1, passes
                    // labels.comfortMin, labels.comfortMax and 0.5, and commits a copy with the
                    // new comfortWbgt.
                    CommitSlider(
                        { format.temp(it, 1) },
                        profile.comfortWbgt,
                        labels.comfortMin,
                        labels.comfortMax,
                        0.5,
                    ) { onUpdate(profile.copy(comfortWbgt = it)) }
                    // Sensitivity is shown as a whole percentage: 1.25 becomes 125% and 0.333
                    // becomes 33%, because toInt truncates toward zero instead of rounding.
                    CommitSlider(
                        { "${(it * 100).toInt()}%" },
                        profile.heatSensitivity,
                        labels.sensitivityMin,
                        labels.sensitivityMax,
                        0.05,
                    ) { onUpdate(profile.copy(heatSensitivity = it)) }
                    SettingsSmall(stringResource(R.string.heat_sensitivity_note))
                    // The reset callback from forPreset is passed as onClick unchanged and is
                    // unwrapped only when this button is composed.
                    TextButton(onClick = function0!!) { Text(stringResource(R.string.heat_reset)) }
                }
            }
        }
    }
}

// Runs a composable body on the composer handed in by the caller
@Suppress("UNCHECKED_CAST")
private fun runComposable(
    composer: Composer,
    content: @Composable () -> Unit,
) {
    (content as (Composer, Int) -> Unit).invoke(composer, 1)
}
