/*
 * Carries one suggested training window from the forecast: start and end as strings, an average
 * score, the times it spans and a night flag. Value equality and the hash cover all five fields.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.List;

/** Ein Trainings-Vorschlag aus dem Forecast — nur Daten. */
public final class TrainingWindow {
    public final String startIso; // Beginn des Fensters
    public final String endIso;   // Ende des Fensters
    public final int avgScore;    // Mittelwert über das Fenster
    /**
     * Stored as the passed reference without copying, so equals and hashCode follow the list's
     * current contents and order.
     */
    public final List<String> times; // alle Fensterzeiten
    public final boolean nighttime;

    public TrainingWindow(String startIso, String endIso, int avgScore, List<String> times,
            boolean nighttime) {
        this.startIso = startIso;
        this.endIso = endIso;
        this.avgScore = avgScore;
        this.times = times;
        this.nighttime = nighttime;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrainingWindow)) {
            return false;
        }
        TrainingWindow window = (TrainingWindow) o;
        // startIso, endIso and times must be non-null, since this method and hashCode call methods
        // on them directly. times is compared element by element, in order.
        return startIso.equals(window.startIso) && endIso.equals(window.endIso) && avgScore == window.avgScore
                && times.equals(window.times) && nighttime == window.nighttime;
    }

    @Override
    public final int hashCode() {
        int result = startIso.hashCode();
        result = result * 31 + endIso.hashCode();
        result = result * 31 + Integer.hashCode(avgScore);
        result = result * 31 + times.hashCode();
        return result * 31 + Boolean.hashCode(nighttime);
    }

    @Override
    public final String toString() {
        return "TrainingWindow(startIso=" + startIso + ", endIso=" + endIso + ", avgScore=" + avgScore
                + ", times=" + times + ", nighttime=" + nighttime + ")";
    }
}
