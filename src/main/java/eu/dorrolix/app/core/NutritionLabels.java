/*
 * Holds the nutrition choice lists for intensity, sweat, diet, allergen and goal, plus the
 * nutrition sources and a note on them. Equality and hashing cover all seven fields: lists compare
 * element by element in order, and sourcesNote compares as text, so a different note alone makes
 * two label sets unequal.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.List;

//  Ernährung
public final class NutritionLabels {
    public final List<Choice> intensity, sweat, diet, allergen, goal;
    public final List<NutritionSource> sources;
    public final String sourcesNote;
    public NutritionLabels(List<Choice> intensity, List<Choice> sweat, List<Choice> diet,
                           List<Choice> allergen, List<Choice> goal, List<NutritionSource> sources, String sourcesNote) {
        // The lists are stored as given, so later changes through the caller's references show up
        // here and change the hash.
        this.intensity = intensity; this.sweat = sweat; this.diet = diet; this.allergen = allergen;
        this.goal = goal; this.sources = sources; this.sourcesNote = sourcesNote;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NutritionLabels)) return false;
        NutritionLabels labels = (NutritionLabels) o;
        return intensity.equals(labels.intensity) && sweat.equals(labels.sweat) && diet.equals(labels.diet)
                && allergen.equals(labels.allergen) && goal.equals(labels.goal)
                && sources.equals(labels.sources) && sourcesNote.equals(labels.sourcesNote);
    }

    @Override public final int hashCode() {
        // Folds the seven field hashes with 31 in the same order as equals, so equal label sets
        // hash alike; int overflow simply wraps.
        int result = intensity.hashCode();
        result = result * 31 + sweat.hashCode();
        result = result * 31 + diet.hashCode();
        result = result * 31 + allergen.hashCode();
        result = result * 31 + goal.hashCode();
        result = result * 31 + sources.hashCode();
        return result * 31 + sourcesNote.hashCode();
    }

    @Override public final String toString() {
        return "NutritionLabels(intensity=" + intensity + ", sweat=" + sweat + ", diet=" + diet + ", allergen="
                + allergen + ", goal=" + goal + ", sources=" + sources + ", sourcesNote=" + sourcesNote + ")";
    }
}
