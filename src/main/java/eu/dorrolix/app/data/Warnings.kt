package eu.dorrolix.app.data

/** Ergebnis einer Warnungs-Abfrage (leere [warnings] = aktuell keine Wetterwarnung). */
data class Warnings(
    val warnings: ArrayList<WeatherWarning>,
    /** Region, falls der Provider eine liefert. */
    val region: String?,
    /** Attributions-URL der Warnquelle. */
    val sourceUrl: String
) {
    /**
     * Empty, so extension functions can be declared as Warnings.name() calls.
     */
    companion object
}
