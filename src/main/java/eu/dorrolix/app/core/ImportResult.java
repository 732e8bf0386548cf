/*
 * Pairs the imported entries as a JSON array with a summary text; there is no copying, and
 * equality is identity.
 */
package eu.dorrolix.app.core;

import org.json.JSONArray;

/** Import-Ergebnis: Einträge plus Zusammenfassung. */
public final class ImportResult {
    public final JSONArray entries;
    public final String summary;
    public ImportResult(JSONArray entries, String summary) { this.entries = entries; this.summary = summary; }
}
