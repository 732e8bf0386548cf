package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RockSettings
import kotlin.jvm.functions.Function3

// KLETTERN – Rock-Auswahl (Gestein, Besonnung).
class RockChipsContent(val labels: Labels, val settings: RockSettings, val onChange: (RockSettings) -> Unit, val role: Int) : Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(scope: FlowRowScope, composer: Composer, changed: Int) {
        // The body runs only when the composer asks for it; otherwise skipToGroupEnd keeps the
        // previous output.
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            // Role 0 draws gestein chips; any other value draws besonnung chips.
            when (role) {

                // Gestein
                0 -> {
                // Keyed on onChange, settings and c, so the handler is rebuilt when any of them
                // changes and reused otherwise.
                labels.rock.gestein.forEach { c ->
                    FilterChip(selected = c.id == settings.gestein, onClick = remember(onChange, settings, c) { RockChoiceClick(onChange, settings, c, 0) }, label = { Text(c.short) })
                }

                }
                // Besonnung
                else -> {
                labels.rock.besonnung.forEach { c ->
                    FilterChip(selected = c.id == settings.besonnung, onClick = remember(onChange, settings, c) { RockChoiceClick(onChange, settings, c, 1) }, label = { Text(c.short) })
                }

                }
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
