package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.core.Choice
import eu.dorrolix.app.core.RockSettings

// KLETTERN – Rock-Auswahl (Gestein, Besonnung).
class RockChoiceClick(val onChange: (RockSettings) -> Unit, val settings: RockSettings, val c: Choice, val role: Int) : Function0<Unit> {
    override fun invoke() {
        // Role 0 sets gestein, any other role sets besonnung; copy keeps the remaining fields
        // before onChange.
        when (role) {

            // Gestein
            0 -> {
                onChange(settings.copy(gestein = c.id))
            }
            // Besonnung
            else -> {
                onChange(settings.copy(besonnung = c.id))
            }
        }
    }
}
