package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;

//  Fels
public final class RockLabels {
    public final ArrayList gestein, besonnung;
    /**
     * zustand iterates in insertion order, but equals follows Map.equals and ignores that order.
     */
    public final LinkedHashMap zustand;
    public RockLabels(ArrayList gestein, ArrayList besonnung, LinkedHashMap zustand) {
        this.gestein = gestein; this.besonnung = besonnung; this.zustand = zustand;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RockLabels)) return false;
        RockLabels labels = (RockLabels) o;
        // gestein and besonnung are compared in list order, and all three fields must be non-null.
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
