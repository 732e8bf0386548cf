package eu.dorrolix.app.data

/** Eine aktive Wetterwarnung, bereits zu UI-Form aufbereitet. */
data class WeatherWarning(
    /** Kennung der Warnung. */
    val id: String,
    /** Warnungstyp als Anzeige-String. */
    val kind: String,
    val level: WarningLevel,
    val areaDesc: String,
    val onset: String,
    val expires: String,
    /** Fertige Schlagzeile der Warnung. */
    val headline: String,
    /** Warntext. */
    val description: String,
    /** Verhaltenshinweis; null, wenn keiner mitgeliefert wurde. */
    val instruction: String?,
    /** Anzahl der zu dieser Warnung zusammengefassten Teilwarnungen; 1 = einzelner Eintrag. */
    val mergedCount: Int
)
