/*
 * Planned import holding the activities as a JSON array, an error count and the spots, stored by
 * reference, with identity equality.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** Geplanter Import: Aktivitäten, Fehlerzahl und Spots. */
public final class ImportPlan {
    public final JSONArray activities;
    public final int errors;
    public final List<ImportSpot> spots;
    public ImportPlan(JSONArray activities, int errors, List<ImportSpot> spots) {
        this.activities = activities; this.errors = errors; this.spots = spots;
    }
}
