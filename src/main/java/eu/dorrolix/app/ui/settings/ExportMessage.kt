package eu.dorrolix.app.ui.settings

/** Meldung zum Ergebnis eines Exports. */
sealed interface ExportMessage {
    /** Export fehlgeschlagen. */
    data object Failed : ExportMessage

    /** Stundenwerte exportiert, mit Zeilenanzahl. */
    data class Hours(val rows: Int) : ExportMessage

    /** Log exportiert, mit Zeilenanzahl. */
    data class Log(val rows: Int) : ExportMessage
}
