/*
 * One rated line piece whose coordinates sit in a float array kept by reference.
 */
package eu.dorrolix.app.core;

/** Bewerteter Linienabschnitt der Karte. */
public final class MapSegment {
    public final Rating rating;
    public final float[] line;
    public MapSegment(Rating rating, float[] line) { this.rating = rating; this.line = line; }
}
