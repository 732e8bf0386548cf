package eu.dorrolix.app.ui

/**
 * Reine Einheiten-Umrechnung + Zahlenformat: Daten liegen in °C/km/m vor, die
 * Anzeige folgt der gewählten Einheit (metrisch oder imperial).
 */
data class UnitFormat(val metric: Boolean) {

    /** Datenwert (immer °C/km) → Anzeigewert. */
    fun tempShown(c: Double): Double = if (metric) c else c * 9.0 / 5.0 + 32.0

    /**
     * 1 mi is exactly 1.609344 km; e.g. 10 km shows as 6.2 mi.
     */
    fun distanceShown(km: Double): Double = if (metric) km else km / 1.609344

    /** Einheit der Temperatur-Anzeige. */
    val tempUnit: String get() = if (metric) "°C" else "°F"

    /** Temperatur mit Einheiten-Suffix ("3.0 °C" / "37.4 °F"). */
    fun temp(c: Double, decimals: Int = 1): String =
        "${number(tempShown(c), decimals)} ${if (metric) "°C" else "°F"}"

    /** Ganze Grad ohne Nachkommastelle ("27 °C"). */
    fun temp(c: Int): String = temp(c.toDouble(), 0)

    fun distance(km: Double): String =
        "${number(distanceShown(km), 1)} ${if (metric) "km" else "mi"}"

    /** Höhe in m → Anzeige in m bzw. ft, ohne Nachkommastellen. */
    fun elevation(meters: Double): String {
        // 1 ft is exactly 0.3048 m; e.g. 1000 m shows as 3281 ft.
        val shown = if (metric) meters else meters / 0.3048
        return "${number(shown, 0)} ${if (metric) "m" else "ft"}"
    }

    fun elevation(m: Int): String = elevation(m.toDouble())

    /** Temperatur-Differenz: Delta → Anzeigeeinheit. */
    fun delta(cDelta: Double): String {
        // Differences scale by 9/5 only, since the +32 offset cancels; e.g. 2.5 K becomes 4.5 °F.
        val v = if (metric) cDelta else cDelta * 9.0 / 5.0
        return "${number(v, 1)} ${if (metric) "K" else "°F"}"
    }

    /** Temperatur-Differenz mit Vorzeichen ("+2.5 K" / "-4.5 °F"). */
    fun deltaSigned(cDelta: Double): String {
        val v = if (metric) cDelta else cDelta * 9.0 / 5.0
        // %+ puts a plus before positive values, e.g. "+2.5 K".
        return "${String.format(java.util.Locale.ROOT, "%+.1f", v)} ${if (metric) "K" else "°F"}"
    }

    companion object {
        /** Dezimalpunkt erzwungen (kein Komma in de-Locale). */
        fun number(v: Double, decimals: Int): String =
            String.format(java.util.Locale.ROOT, "%.${decimals}f", v)
    }
}
