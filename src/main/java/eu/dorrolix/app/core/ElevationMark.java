/*
 * A rated point on the elevation profile, placed by float coordinates, with value equality.
 */
package eu.dorrolix.app.core;

/** Bewertete Marke am Höhenprofil. */
public final class ElevationMark {
    public final Rating rating;
    public final float x;
    public final float y;
    public ElevationMark(Rating rating, float x, float y) {
        this.rating = rating; this.x = x; this.y = y;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ElevationMark)) return false;
        ElevationMark mark = (ElevationMark) o;
        // rating is compared by identity with ==, while x and y go through Float.compare, so -0.0f
        // and 0.0f differ.
        return rating == mark.rating && Float.compare(x, mark.x) == 0 && Float.compare(y, mark.y) == 0;
    }

    @Override public final int hashCode() {
        // A null rating hashes to 0, so a mark without a rating can still be hashed.
        int result = rating == null ? 0 : rating.hashCode();
        result = result * 31 + Float.hashCode(x);
        return result * 31 + Float.hashCode(y);
    }

    @Override public final String toString() {
        return "ElevationMark(rating=" + rating + ", x=" + x + ", y=" + y + ")";
    }
}
