/*
 * Holds one athlete effect: the comfortDeltaK shift, the list of its parts and the bsaM2 value.
 * Value equality is built over all three fields, so two results with the same numbers and equal
 * parts compare equal.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.List;

/** Individuelle Verschiebung der Komfortschwelle samt Einzelanteilen und Körperoberfläche. */
public final class AthleteEffect {
    public final double comfortDeltaK;
    public final List<EffectPart> parts;
    public final double bsaM2;
    public AthleteEffect(double comfortDeltaK, List<EffectPart> parts, double bsaM2) {
        this.comfortDeltaK = comfortDeltaK; this.parts = parts; this.bsaM2 = bsaM2;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AthleteEffect)) return false;
        AthleteEffect effect = (AthleteEffect) o;
        // Double.compare, not ==, so NaN matches NaN and 0.0 differs from -0.0, which keeps equals
        // consistent with Double.hashCode; parts compare element by element, in order.
        return Double.compare(comfortDeltaK, effect.comfortDeltaK) == 0 && parts.equals(effect.parts)
                && Double.compare(bsaM2, effect.bsaM2) == 0;
    }

    @Override public final int hashCode() {
        int result = Double.hashCode(comfortDeltaK);
        result = result * 31 + parts.hashCode();
        return result * 31 + Double.hashCode(bsaM2);
    }

    @Override public final String toString() {
        return "AthleteEffect(comfortDeltaK=" + comfortDeltaK + ", parts=" + parts + ", bsaM2=" + bsaM2 + ")";
    }
}
