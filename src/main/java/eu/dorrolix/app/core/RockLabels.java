/*
 * Holds rock label data: the gestein and besonnung choice lists and the zustand text map. Lists
 * compare in order, while the map compares by its entries whatever their insertion order, and the
 * hash folds the three parts with 31 to match.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//  Fels
public final class RockLabels {
    public final List<Choice> gestein, besonnung;
    public final Map<String, String> zustand;
    public RockLabels(List<Choice> gestein, List<Choice> besonnung, Map<String, String> zustand) {
        // All three are stored by reference, without copying.
        this.gestein = gestein; this.besonnung = besonnung; this.zustand = zustand;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RockLabels)) return false;
        RockLabels labels = (RockLabels) o;
        return gestein.equals(labels.gestein) && besonnung.equals(labels.besonnung)
                && zustand.equals(labels.zustand);
    }

    @Override public final int hashCode() {
        int result = gestein.hashCode();
        result = result * 31 + besonnung.hashCode();
        return result * 31 + zustand.hashCode();
    }

    @Override public final String toString() {
        return "RockLabels(gestein=" + gestein + ", besonnung=" + besonnung + ", zustand=" + zustand + ")";
    }
}
