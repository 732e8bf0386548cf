/*
 * Finished elevation profile: the drawing size, the area outline as a float array, rated segments,
 * marks, and the minM and maxM bounds. Arrays and lists are kept by reference, and equality is
 * identity.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.List;

/** Fertiges Höhenprofil-Modell. */
public final class ElevationModel {
    public final float width;
    public final float height;
    public final float[] area;
    public final List<MapSegment> segments;
    public final List<ElevationMark> marks;
    public final double minM;
    public final double maxM;
    public ElevationModel(float width, float height, float[] area, List<MapSegment> segments,
                          List<ElevationMark> marks, double minM, double maxM) {
        this.width = width; this.height = height; this.area = area;
        this.segments = segments; this.marks = marks; this.minM = minM; this.maxM = maxM;
    }
}
