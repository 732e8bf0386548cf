/*
 * A map point compared by value through Float.compare.
 */
package eu.dorrolix.app.core;

/** Punkt auf der Karte. */
public final class MapSpot {
    public final float x;
    public final float y;
    public MapSpot(float x, float y) { this.x = x; this.y = y; }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapSpot)) return false;
        MapSpot spot = (MapSpot) o;
        return Float.compare(x, spot.x) == 0 && Float.compare(y, spot.y) == 0;
    }

    @Override public final int hashCode() {
        // Computes hash(x)*31+hash(y); Float.hashCode uses the same bit pattern that Float.compare
        // distinguishes, so equal spots get equal hashes.
        return Float.hashCode(x) * 31 + Float.hashCode(y);
    }

    @Override public final String toString() {
        return "MapSpot(x=" + x + ", y=" + y + ")";
    }
}
