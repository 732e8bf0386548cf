/*
 * Renders the multi-day outlook card: a header, then one row per entry of overview.days. Each row
 * shows that day's window as a score gauge, a time range with easy and night tags, and an optional
 * peak heat line. bestDate is the date part of the start of the whole overview's window, hard
 * before easy, and the row whose dateIso equals it is outlined and tagged as best. Colours come
 * from LocalSignalColors and temperatures from LocalUnits, which OverviewScreen provides from the
 * metric setting, so the card must be composed under those locals.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import eu.dorrolix.app.core.DayOverview
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.theme.LocalSignalColors
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.ScoreGauge
import eu.dorrolix.app.ui.theme.SwCard

/** The multi-day outlook: per day its best window, with the day of the best window marked. */
@Composable
fun DayOutlook(overview: DayOverview, labels: Labels?) = SwCard(Modifier.fillMaxWidth(), contentPadding = 0.dp) {
    // The best day is the one the day's best window starts on.
    val bestDate = (overview.hardWindow ?: overview.easyWindow)?.startIso?.take(10)
    // Maps a rating to its signal colour; the gauges use it.
    val colors = LocalSignalColors.current
    // The unit format that OverviewScreen provides from state.metric; it converts the peak WBGT
    // below.
    val format = LocalUnits.current
    // Labels may be null here. Heat names then fall back to
    // their raw keys.
    Column(modifier = Modifier.padding(20.dp)) {
        // The header has three lines: a small eyebrow label, the title marked as a heading for
        // accessibility, and a muted hint.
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
        // The day rows sit 8dp apart, below the header with 12dp of space.
        Column(
            modifier = Modifier.padding(top = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Rows follow the order of overview.days; an empty list leaves only the header. The
            // day's window and bestDate both prefer the hard window, so they choose the same way.
            for (entry in overview.days) {
                // Days without a hard window show their easy window instead.
                val window = entry.hardWindow ?: entry.easyWindow
                // Only the entry whose date equals bestDate gets the border and the
                // best tag. If bestDate matches no entry, no row is highlighted.
                val isBest = entry.dateIso == bestDate
                // Modifier order matters: clip comes before background so the fill is rounded,
                // border is drawn over the fill, and padding comes last so the content sits inside
                // the border. mergeDescendants makes screen readers treat each row as one item.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .then(
                                if (isBest) {
                                    // The border uses the same 16dp shape as the clip, so the
                                    // outline follows the rounded corners.
                                    Modifier.border(
                                        2.dp,
                                        MaterialTheme.colorScheme.onSurface,
                                        RoundedCornerShape(16.dp),
                                    )
                                } else {
                                    // A plain Modifier leaves the chain unchanged for rows that
                                    // are not the best.
                                    Modifier
                                },
                            )
                            .padding(12.dp)
                            .semantics(mergeDescendants = true) {},
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A day with neither window gets no gauge, so the weighted text column takes
                    // the full row width.
                    if (window != null) {
                        // The gauge colour comes from the hour that starts the window.
                        // If no hour matches, the whole overview's rating is used
                        // instead.
                        val hourSummary = entry.hours.firstOrNull { it.time == window.startIso }
                        // The gauge shows the window's average score at 48dp, smaller than the
                        // gauge in the verdict card.
                        ScoreGauge(
                            window.avgScore,
                            colors.of(hourSummary?.rating ?: overview.rating),
                            size = 48.dp,
                        )
                    }
                    // weight(1f) gives the text column whatever width the gauge leaves.
                    Column(modifier = Modifier.weight(1f)) {
                        // dateIso holds only a date, so midnight is appended to give
                        // it a time part.
                        val dayText = dayName(entry.dateIso + "T00:00", overview.time)
                        // On the best row the day name gets a middle dot and the best label
                        // appended; other rows show the day name alone.
                        val str = dayText + if (isBest) " · " + stringResource(R.string.outlook_best) else ""
                        // The day name with any best tag is shown as a small label above the time
                        // range.
                        MicroLabel(str)
                        // With a window the row shows its time range and tags; without one it
                        // shows the outlook_none text.
                        if (window != null) {
                            // The easy tag appears only when the day has no hard window, which
                            // means the easy window is the one shown.
                            val easyTag =
                                stringResource(R.string.outlook_easy).takeIf { entry.hardWindow == null }
                            // The night tag follows window.nighttime, whether or not the window is
                            // easy.
                            val nightTag = stringResource(R.string.outlook_night).takeIf { window.nighttime }
                            // listOfNotNull drops the absent tags and keeps the order easy then
                            // night, so an easy night window gets both tags with easy first.
                            val tags = listOfNotNull(easyTag, nightTag)
                            val text =
                                buildAnnotatedString {
                                    // The range is the clock times of the window's start and end,
                                    // joined by an en dash.
                                    append(clockOf(window.startIso) + "–" + clockOf(window.endIso))
                                    // Each tag gets its own styled span, so a row can have zero,
                                    // one or two tags.
                                    for (tag in tags) {
                                        // The span style overrides the Text's 16sp bold only
                                        // inside the span; the time range keeps the base style.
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
                            // fontSize and fontWeight here are the base style of the whole
                            // annotated string, and the tag spans override them.
                            Text(
                                text = text,
                                modifier = Modifier.padding(top = 2.dp),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        } else {
                            // Shown instead of the range and tags when the day has neither a hard
                            // nor an easy window.
                            Text(
                                text = stringResource(R.string.outlook_none),
                                modifier = Modifier.padding(top = 2.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // Copied into a local so the null check below smart-casts it; without a
                        // peak no heat line is drawn.
                        val peakHeat = entry.peakHeat
                        if (peakHeat != null) {
                            // The WBGT is formatted through the unit format, so it follows the
                            // metric setting in effect.
                            val temperature = format.temp(peakHeat.wbgt, 1)
                            // An unknown heat key, or absent labels, shows the raw
                            // key.
                            val heat = labels?.heat?.get(peakHeat.heat) ?: peakHeat.heat
                            // The peak line fills in outlook_peak with the temperature and heat
                            // name, kept to one line and cut with an ellipsis when too long.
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
