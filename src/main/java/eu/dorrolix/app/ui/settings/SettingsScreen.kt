/*
 * Shows the settings screen as one scrolling column of cards driven by the view model's state
 * flow. SettingsScreen provides a unit formatter built from the metric flag. It passes the consent
 * flag and two consent actions down to SettingsContent, which collects the state itself and turns
 * every user choice into a view-model call. The heat, alert, athlete and time sections appear only
 * once both score settings and labels are present. A card of legal links built from the backend
 * address closes the list.
 */
package eu.dorrolix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import eu.dorrolix.app.ui.overview.setConsent
import eu.dorrolix.app.R
import eu.dorrolix.app.core.QuickJSEngine
import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.data.LanguageMode
import eu.dorrolix.app.data.ThemeMode
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.overview.OverviewContent
import eu.dorrolix.app.ui.overview.OverviewRouteAction
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.theme.SegmentSwitch
import eu.dorrolix.app.ui.theme.SwCard
import eu.dorrolix.app.ui.theme.SwSection

/** Der Einstellungs-Bildschirm; die Zustimmung liegt in den Einstellungen ("consent.v1"). */
@Composable
fun SettingsScreen(viewModel: OverviewViewModel, modifier: Modifier = Modifier) {
    // Collection pauses while the lifecycle is below STARTED, and each emission recomposes the
    // screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Providing the formatter above the content lets every card read LocalUnits.current.
    CompositionLocalProvider(LocalUnits provides UnitFormat(state.metric)) {
        // The two consent actions wrap setConsent with fixed values, so SettingsContent only sees
        // a flag and two callbacks.
        SettingsContent(
            state.consented,
            { viewModel.setConsent(false) },
            { viewModel.setConsent(true) },
            modifier,
            viewModel,
        )
    }
}

/**
 * Cards from top to bottom: theme, language, units, heat profile, athlete, time profiles and heat
 * alerts (these four need a loaded day), backup, export, self-check, consent, about.
 */
@Composable
fun SettingsContent(
    consented: Boolean,
    onRevoke: () -> Unit,
    onAccept: () -> Unit,
    modifier: Modifier,
    viewModel: OverviewViewModel,
) {
    // Everything except the consent flag comes from this second collection of the same state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The padding comes after verticalScroll, so it sits inside the scrolling area and scrolls
    // with the content.
    Column(
        modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.settings_title), style = MaterialTheme.typography.headlineSmall)
        SwSection(stringResource(R.string.theme_title)) {
            // The bodyId 0 branch builds the segmented row and ignores its argument, so null is
            // passed. A tap hands the chosen ThemeMode to setThemeMode.
            ThemeModeSegments(ThemeMode.entries, state.themeMode, viewModel::setThemeMode as (Any?) -> Any?, 0)(null)
        }
        SwSection(stringResource(R.string.language_title)) {
            LanguageSectionLambda(LanguageMode.entries, state.languageMode, viewModel::setLanguageMode)()
        }
        SwSection(stringResource(R.string.units_title)) {
            // Segment 0 is metric. Tapping it sets metric true, and tapping segment 1 sets it
            // false.
            SegmentSwitch(
                listOf(stringResource(R.string.units_metric), stringResource(R.string.units_imperial)),
                if (state.metric) 0 else 1,
                { viewModel.setMetric(it == 0) },
            )
        }
        // Copying to locals lets the null check below smart-cast them, which a delegated state
        // property would not allow.
        val score = state.score
        val labels = state.labels
        if (score == null || labels == null) {
            // Without both values, this single text card replaces all four score sections.
            SwCard { SettingsTextContent(6)() }
        } else {
            // Only the parts that differ go to changeScore, so untouched defaults stay the engine's.
            val onChange: (ScoreSettings) -> Unit = { s ->
                viewModel.changeScore(
                    s.heatProfile.takeIf { it != score.heatProfile },
                    s.athlete.takeIf { it != score.athlete },
                    s.timeProfiles.takeIf { it != score.timeProfiles },
                    s.alerts.takeIf { it != score.alerts },
                )
            }
            // Used both to find the active preset by id and to decide whether an edited profile is
            // custom.
            val presets = labels.settings.heatPresets
            SwSection(stringResource(R.string.heat_title)) {
                // A tapped preset chip passes that preset's own profile, which matches a preset
                // and is kept as is. A stepper moving a threshold from 30.0 to 30.5 gives a
                // profile that equals no preset, so it is stored with preset "custom". The zone
                // falls back to the raw sport id when no sport label matches.
                HeatProfileEditor(
                    presets.firstOrNull { it.id == score.heatProfile.preset },
                    LocalUnits.current,
                    score.heatProfile,
                    // An edited profile that matches no preset counts as custom.
                    { p -> onChange(score.copy(heatProfile = if (presets.any { it.profile == p }) p else p.copy(preset = "custom"))) },
                    labels.sports.firstOrNull { it.id == state.sport }?.label ?: state.sport,
                    labels.settings,
                    { OverviewRouteAction(18, viewModel)() },
                )
            }
            // The kind is the title's position in this list (0 alerts, 1 athlete, 2 times), so
            // reordering the titles changes the kind each section passes on.
            listOf(R.string.alerts_title, R.string.athlete_title, R.string.times_title).forEachIndexed { kind, title ->
                SwSection(stringResource(title)) { ScoreSettingsCardContent(score, labels, onChange, 0, kind)() }
            }
        }
        SwSection(stringResource(R.string.backup_title)) { BackupCard(viewModel) }
        // The export buttons are enabled only while the content is OverviewContent.Ready.
        SwSection(stringResource(R.string.export_title)) { ExportCard(viewModel, state.content is OverviewContent.Ready) }
        // The self-check runs on the assessor's core, taken as a QuickJSEngine.
        SwSection(stringResource(R.string.selfcheck_title)) { SelfCheckCard(viewModel.assessor.core as QuickJSEngine) }
        SwSection(stringResource(R.string.settings_consent_title)) { ConsentSectionContent(consented, onRevoke, onAccept)() }
        SwSection(stringResource(R.string.settings_about_title)) { SettingsTextContent(9)() }
        // Zero content padding leaves the spacing to LegalLinks' own padding.
        SwCard(contentPadding = 0.dp) { LegalLinks(legalLinks(), LocalUriHandler.current) }
    }
}

/** The legal pages as (label, address), listed under a title; a tap opens the page. */
@Composable
fun LegalLinks(links: List<Pair<Int, String>>, uriHandler: UriHandler) =
    // 16 dp: vertical padding for the column, horizontal padding for the title.
    Column(Modifier.padding(vertical = 16.dp)) {
        // The heading semantics let accessibility services announce this title as a heading.
        Text(
            stringResource(R.string.legal_title),
            Modifier.padding(horizontal = 16.dp).semantics { heading() },
            style = MaterialTheme.typography.titleMedium,
        )
        for ((labelRes, url) in links) {
            // Each button opens its address through the UriHandler provided by the composition.
            TextButton({ uriHandler.openUri(url) }, Modifier.padding(horizontal = 4.dp)) { ResourceText(labelRes) }
        }
    }

