/*
 * Holds the bounds and choice lists offered by the settings: min/max pairs for the rating
 * threshold, body profile, comfort, sensitivity and alerts, plus preset, time-block and weekday
 * lists. Every field is final and set once by the constructor. equals, hashCode and toString each
 * cover all twenty-two fields, so instances built from the same values compare equal and hash
 * alike.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.List;

/** Bereiche und Auswahl-Labels für die Einstellungen. */
public final class SettingsLabels {

    // Hitze-Akklimatisation
    public final List<HeatPreset> heatPresets;
    public final List<String> heatOrder;     // Reihenfolge der Hitze-Presets

    // Bewertungsschwelle
    public final double thresholdMin, thresholdMax;

    // Körperprofil
    public final double massMin, massMax;
    public final double heightMin, heightMax;
    /**
     * Age bounds are ints, so equals compares them with == while the double bounds go through
     * Double.compare.
     */
    public final int ageMin, ageMax;
    public final double bodyFatMin, bodyFatMax;

    // Komfortschwelle
    public final double comfortMin, comfortMax, maxComfortShiftK;

    // Empfindlichkeit
    public final double sensitivityMin, sensitivityMax;

    // Alarm-Schwellen-Grenzen + Vorlauf
    public final int alertScoreMin, alertScoreMax, alertLookaheadMax;

    // Trainingsberatung — Zeitblöcke und Wochentage
    public final List<Choice> timeBlocks;
    /**
     * Compared element by element and in order via List.equals, so the same weekdays in another
     * order make two labels objects unequal.
     */
    public final List<WeekdayLabel> weekdays;

    /**
     * Parameters are positional and ordered differently from the fields: threshold, comfort and
     * sensitivity come before the body profile, and heatOrder comes near the end. Adjacent
     * parameters often share a type, so swapping, say, massMin and heightMin still compiles, and
     * no check here enforces that a minimum is not above its maximum.
     */
    public SettingsLabels(List<HeatPreset> heatPresets, double thresholdMin, double thresholdMax,
                           double comfortMin, double comfortMax,
                           double sensitivityMin, double sensitivityMax,
                           double massMin, double massMax, double heightMin, double heightMax,
                           int ageMin, int ageMax, double bodyFatMin, double bodyFatMax,
                           double maxComfortShiftK,
                           int alertScoreMin, int alertScoreMax, int alertLookaheadMax,
                           List<String> heatOrder, List<Choice> timeBlocks, List<WeekdayLabel> weekdays) {
        // The lists are kept as the passed references, so later changes a caller makes to them
        // show through here and change equality and hash.
        this.heatPresets = heatPresets; this.heatOrder = heatOrder;
        this.thresholdMin = thresholdMin; this.thresholdMax = thresholdMax;
        this.massMin = massMin; this.massMax = massMax;
        this.heightMin = heightMin; this.heightMax = heightMax;
        this.ageMin = ageMin; this.ageMax = ageMax;
        this.bodyFatMin = bodyFatMin; this.bodyFatMax = bodyFatMax;
        this.comfortMin = comfortMin; this.comfortMax = comfortMax;
        this.maxComfortShiftK = maxComfortShiftK;
        this.sensitivityMin = sensitivityMin; this.sensitivityMax = sensitivityMax;
        this.alertScoreMin = alertScoreMin; this.alertScoreMax = alertScoreMax;
        this.alertLookaheadMax = alertLookaheadMax;
        this.timeBlocks = timeBlocks; this.weekdays = weekdays;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, and because the class is final no subclass can make
        // equality asymmetric.
        if (!(o instanceof SettingsLabels)) {
            return false;
        }
        SettingsLabels labels = (SettingsLabels) o;
        // Double.compare rather than == makes NaN equal NaN and 0.0 differ from -0.0, so
        // thresholdMin 0.0 against -0.0 gives unequal objects. This matches Double.hashCode below,
        // so equal objects keep equal hashes. A null list field would throw NullPointerException
        // here.
        return heatPresets.equals(labels.heatPresets)
                && Double.compare(thresholdMin, labels.thresholdMin) == 0
                && Double.compare(thresholdMax, labels.thresholdMax) == 0
                && Double.compare(comfortMin, labels.comfortMin) == 0
                && Double.compare(comfortMax, labels.comfortMax) == 0
                && Double.compare(sensitivityMin, labels.sensitivityMin) == 0
                && Double.compare(sensitivityMax, labels.sensitivityMax) == 0
                && Double.compare(massMin, labels.massMin) == 0
                && Double.compare(massMax, labels.massMax) == 0
                && Double.compare(heightMin, labels.heightMin) == 0
                && Double.compare(heightMax, labels.heightMax) == 0
                && ageMin == labels.ageMin && ageMax == labels.ageMax
                && Double.compare(bodyFatMin, labels.bodyFatMin) == 0
                && Double.compare(bodyFatMax, labels.bodyFatMax) == 0
                && Double.compare(maxComfortShiftK, labels.maxComfortShiftK) == 0
                && alertScoreMin == labels.alertScoreMin && alertScoreMax == labels.alertScoreMax
                && alertLookaheadMax == labels.alertLookaheadMax
                && heatOrder.equals(labels.heatOrder)
                && timeBlocks.equals(labels.timeBlocks)
                && weekdays.equals(labels.weekdays);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in with the usual multiply-by-31 step, and int overflow simply wraps.
        // For example, if heatPresets hashes to 1 and Double.hashCode(thresholdMin) is 2, result
        // is 1*31+2 = 33 before the next field.
        int result = heatPresets.hashCode();
        result = result * 31 + Double.hashCode(thresholdMin);
        result = result * 31 + Double.hashCode(thresholdMax);
        result = result * 31 + Double.hashCode(comfortMin);
        result = result * 31 + Double.hashCode(comfortMax);
        result = result * 31 + Double.hashCode(sensitivityMin);
        result = result * 31 + Double.hashCode(sensitivityMax);
        result = result * 31 + Double.hashCode(massMin);
        result = result * 31 + Double.hashCode(massMax);
        result = result * 31 + Double.hashCode(heightMin);
        result = result * 31 + Double.hashCode(heightMax);
        result = result * 31 + Integer.hashCode(ageMin);
        result = result * 31 + Integer.hashCode(ageMax);
        result = result * 31 + Double.hashCode(bodyFatMin);
        result = result * 31 + Double.hashCode(bodyFatMax);
        result = result * 31 + Double.hashCode(maxComfortShiftK);
        result = result * 31 + Integer.hashCode(alertScoreMin);
        result = result * 31 + Integer.hashCode(alertScoreMax);
        result = result * 31 + Integer.hashCode(alertLookaheadMax);
        result = result * 31 + heatOrder.hashCode();
        result = result * 31 + timeBlocks.hashCode();
        return result * 31 + weekdays.hashCode();
    }

    @Override
    public final String toString() {
        // Lists render through their own toString. A null list prints as "null" here, while equals
        // and hashCode would throw on it.
        return "SettingsLabels(heatPresets=" + heatPresets + ", thresholdMin=" + thresholdMin + ", thresholdMax="
                + thresholdMax + ", comfortMin=" + comfortMin + ", comfortMax=" + comfortMax + ", sensitivityMin="
                + sensitivityMin + ", sensitivityMax=" + sensitivityMax + ", massMin=" + massMin + ", massMax="
                + massMax + ", heightMin=" + heightMin + ", heightMax=" + heightMax + ", ageMin=" + ageMin + ", ageMax="
                + ageMax + ", bodyFatMin=" + bodyFatMin + ", bodyFatMax=" + bodyFatMax + ", maxComfortShiftK="
                + maxComfortShiftK + ", alertScoreMin=" + alertScoreMin + ", alertScoreMax=" + alertScoreMax
                + ", alertLookaheadMax=" + alertLookaheadMax + ", heatOrder=" + heatOrder + ", timeBlocks=" + timeBlocks
                + ", weekdays=" + weekdays + ")";
    }
}
