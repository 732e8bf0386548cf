package eu.dorrolix.app.data

/** Warnstufe einer Wetterwarnung, aufsteigend. */
enum class WarningLevel {
    MINOR,
    MODERATE,
    SEVERE,
    EXTREME,
}
