/*
 * Holds the verdict and intensity choice lists for the training diary, with value equality and a
 * matching hash.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.List;

//  Trainingstagebuch
public final class DiaryLabels {
    public final List<Choice> verdicts, intensity;
    public DiaryLabels(List<Choice> verdicts, List<Choice> intensity) {
        this.verdicts = verdicts; this.intensity = intensity;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DiaryLabels)) return false;
        DiaryLabels labels = (DiaryLabels) o;
        // List.equals compares element by element in order, so reordered choices make two label
        // sets unequal.
        return verdicts.equals(labels.verdicts) && intensity.equals(labels.intensity);
    }

    @Override public final int hashCode() {
        return verdicts.hashCode() * 31 + intensity.hashCode();
    }

    @Override public final String toString() {
        return "DiaryLabels(verdicts=" + verdicts + ", intensity=" + intensity + ")";
    }
}
