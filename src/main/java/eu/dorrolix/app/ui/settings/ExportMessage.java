package eu.dorrolix.app.ui.settings;

/** Meldung zum Ergebnis eines Exports. */
public interface ExportMessage {}
