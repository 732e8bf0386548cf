package eu.dorrolix.app.ui.overview

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RockSettings

// KLETTERN – Rock-Auswahl (Gestein, Besonnung).
@Composable
fun RockChipsContent(labels: Labels, settings: RockSettings, onChange: (RockSettings) -> Unit, role: Int) {
    // Role 0 draws gestein chips; any other value draws besonnung chips.
    when (role) {

        // Gestein
        0 -> {
        // Keyed on onChange, settings and c, so the handler is rebuilt when any of them
        // changes and reused otherwise.
        labels.rock.gestein.forEach { c ->
            FilterChip(selected = c.id == settings.gestein, onClick = remember(onChange, settings, c) { RockChoiceClick(onChange, settings, c, 0) }, label = { Text(c.label) })
        }

        }
        // Besonnung
        else -> {
        labels.rock.besonnung.forEach { c ->
            FilterChip(selected = c.id == settings.besonnung, onClick = remember(onChange, settings, c) { RockChoiceClick(onChange, settings, c, 1) }, label = { Text(c.label) })
        }

        }
    }
}
