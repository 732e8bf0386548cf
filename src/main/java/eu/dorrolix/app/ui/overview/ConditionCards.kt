/*
 * Two condition cards for the overview. RockCard shows the rock state and last rain as facts, and
 * its chip rows let the user change rock type and sun exposure, reporting a new RockSettings
 * through onChange. WaterCard shows water temperature, waves and a cold-water time limit. Both
 * read the unit format from LocalUnits and convert metric values only for display.
 */
package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.ui.diary.Heading
import eu.dorrolix.app.ui.diary.Muted
import eu.dorrolix.app.ui.diary.Small
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RockInfo
import eu.dorrolix.app.core.RockSettings
import eu.dorrolix.app.core.WaterInfo
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.theme.MicroLabel
import eu.dorrolix.app.ui.theme.SwCard

/** Rock for climbing: state, moisture, last rain, and the chosen rock type and sun exposure. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RockCard(
    info: RockInfo,
    labels: Labels,
    settings: RockSettings,
    onChange: (RockSettings) -> Unit,
) = SwCard(Modifier.fillMaxWidth(), contentPadding = 0.dp) {
    val format = LocalUnits.current
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Heading(stringResource(R.string.rock_title))
        Muted(stringResource(R.string.rock_lead))
        // The two facts sit side by side. The rain fact's extra line names the rain window from a
        // fixed string.
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            val stateTitle = stringResource(R.string.rock_state)
            // A state key without a label falls back to the raw key.
            val stateLabel = labels.rock.zustand[info.state] ?: info.state
            val moistureMm = info.moistureMm
            Fact(
                stateTitle,
                stateLabel,
                stringResource(
                    R.string.rock_moisture,
                    if (format.metric) {
                        UnitFormat.number(moistureMm, 1) + " mm"
                    } else {
                        // Imperial shows inches with two decimals at 25.4 mm each, so 12.7 mm
                        // gives 0.50 in.
                        UnitFormat.number(moistureMm / 25.4, 2) + " in"
                    },
                ),
                null,
            )
            val daysSinceRain = info.daysSinceRain
            val lastRainTitle = stringResource(R.string.rock_last_rain)
            // Null means no rain on record, 0 means today, and anything else picks the plural
            // form, e.g. 3 gives the three-days text.
            val lastRain =
                if (daysSinceRain == null) {
                    stringResource(R.string.rock_rain_none)
                } else if (daysSinceRain != 0) {
                    pluralStringResource(R.plurals.rock_rain_days, daysSinceRain, daysSinceRain)
                } else {
                    stringResource(R.string.rock_rain_today)
                }
            Fact(lastRainTitle, lastRain, stringResource(R.string.rock_rain_window), null)
        }
        // The sandstone warning appears only when sandstoneBan is set.
        if (info.sandstoneBan) {
            Warning(stringResource(R.string.rock_sandstone))
        }
        MicroLabel(stringResource(R.string.rock_type))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The last argument picks the chip group: 0 here under the rock-type label, 1 below
            // under the sun label. Both groups write through the same onChange.
            RockChipsContent(labels, settings, onChange, 0)
        }
        MicroLabel(stringResource(R.string.rock_sun))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RockChipsContent(labels, settings, onChange, 1)
        }
        Small(stringResource(R.string.rock_note))
    }
}

/** Open water: temperature with its spread, waves over the outlook, a time limit in cold water. */
@Composable
fun WaterCard(info: WaterInfo) = SwCard(Modifier.fillMaxWidth(), contentPadding = 0.dp) {
    val format = LocalUnits.current
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Heading(stringResource(R.string.water_title))
        val estimated = info.estimated
        val tempC = info.tempC
        Muted(stringResource(if (estimated) R.string.water_estimated else R.string.water_modelled))
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            // The spread is only shown for estimated values
            val uncertaintyK = if (estimated) info.uncertaintyK else null
            val temperatureLabel = stringResource(R.string.water_temperature)
            val temperatureText: String
            // A null spread, which is always the case for modelled values, shows the temperature
            // alone. Otherwise the spread is added, formatted as a temperature difference.
            if (uncertaintyK == null) {
                temperatureText = format.temp(tempC, 1)
            } else {
                temperatureText = stringResource(
                    R.string.water_temp_spread,
                    format.temp(tempC, 1), format.delta(uncertaintyK.toDouble()),
                )
            }
            Fact(temperatureLabel, temperatureText, info.levelLabel, null)
            val waveMaxM = info.waveMaxM
            // The wave fact appears only when a maximum wave height is given.
            if (waveMaxM != null) {
                val waveMetres = waveMaxM.toDouble()
                // Imperial converts metres to feet with one decimal, e.g. 1.2 m / 0.3048 gives 3.9
                // ft.
                val waveLabel = stringResource(
                    R.string.water_wave,
                    info.outlookHours,
                )
                // 0.3048 metres per foot
                val waveText = UnitFormat.number(
                    if (!format.metric) waveMetres / 0.3048 else waveMetres, 1
                ) + " " + (if (format.metric) "m" else "ft")
                val wavePeriodS = info.wavePeriodS
                val periodText: String?
                if (wavePeriodS == null) {
                    periodText = null
                } else {
                    // Seconds are rounded to the nearest whole number, e.g. 7.5 s gives 8.
                    periodText = stringResource(
                        R.string.water_period,
                        Math.round(wavePeriodS.toDouble()).toInt(),
                    )
                }
                Fact(waveLabel, waveText, periodText, null)
            }
        }
        val maxMinutes = info.maxMinutes
        // The time-limit warning appears only when maxMinutes is set. toInt drops any fraction, so
        // 14.9 would give 14.
        if (maxMinutes != null) {
            val minutesText = stringResource(
                R.string.water_max_minutes,
                maxMinutes.toInt(),
            )
            val coldShockText: String
            // Only for level gefaehrlich_kalt does the cold-shock sentence follow, with 12 °C
            // rendered in the user's unit without decimals.
            if (info.level == "gefaehrlich_kalt") {
                coldShockText = " " + stringResource(
                    R.string.water_cold_shock,
                    format.temp(12.0, 0),
                )
            } else {
                coldShockText = ""
            }
            Warning(minutesText + coldShockText)
        }
        // The estimate note closes the card, and only for estimated values.
        if (estimated) {
            Small(stringResource(R.string.water_estimate_note))
        }
    }
}
