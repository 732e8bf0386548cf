/*
 * Bundles the app's label sets: sport labels, rating names keyed by Rating, the heat, heat advice
 * and factor texts, and the nested nutrition, settings, diary and rock label objects. Equality and
 * hashing walk all nine fields in declaration order and hand off to each field's own equals and
 * hashCode, so two bundles built from equal lists, maps and nested holders match.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/** Sammlung aller Beschriftungen der App. */
public final class Labels {
    public final List<SportLabel> sports;
    public final Map<Rating, String> rating;
    public final Map<String, String> heat;
    public final Map<String, String> heatAdvice;
    /**
     * The constructor stores the Map it is given as is, so this field holds a
     * Map or null.
     */
    public final Map<String, String> factor;
    public final NutritionLabels nutrition;
    public final SettingsLabels settings;
    public final DiaryLabels diary;
    public final RockLabels rock;
    public Labels(List<SportLabel> sports, Map<Rating, String> rating, Map<String, String> heat,
                  Map<String, String> heatAdvice, Map<String, String> factor, NutritionLabels nutrition,
                  SettingsLabels settings, DiaryLabels diary, RockLabels rock) {
        this.sports = sports; this.rating = rating; this.heat = heat; this.heatAdvice = heatAdvice;
        this.factor = factor; this.nutrition = nutrition; this.settings = settings;
        this.diary = diary; this.rock = rock;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Labels)) return false;
        Labels labels = (Labels) o;
        // Map.equals ignores insertion order, so a LinkedHashMap and another map with the same
        // entries compare equal; list fields compare element by element, in order.
        return sports.equals(labels.sports) && rating.equals(labels.rating) && heat.equals(labels.heat)
                && heatAdvice.equals(labels.heatAdvice) && factor.equals(labels.factor)
                && nutrition.equals(labels.nutrition) && settings.equals(labels.settings)
                && diary.equals(labels.diary) && rock.equals(labels.rock);
    }

    @Override public final int hashCode() {
        // Folds the nine field hashes with factor 31 in the same order that equals checks them, so
        // equal bundles get equal hashes.
        int result = sports.hashCode();
        result = result * 31 + rating.hashCode();
        result = result * 31 + heat.hashCode();
        result = result * 31 + heatAdvice.hashCode();
        result = result * 31 + factor.hashCode();
        result = result * 31 + nutrition.hashCode();
        result = result * 31 + settings.hashCode();
        result = result * 31 + diary.hashCode();
        return result * 31 + rock.hashCode();
    }

    @Override public final String toString() {
        // Concatenates each field's own toString in declaration order.
        return "Labels(sports=" + sports + ", rating=" + rating + ", heat=" + heat + ", heatAdvice=" + heatAdvice
                + ", factor=" + factor + ", nutrition=" + nutrition + ", settings=" + settings + ", diary=" + diary
                + ", rock=" + rock + ")";
    }
}
