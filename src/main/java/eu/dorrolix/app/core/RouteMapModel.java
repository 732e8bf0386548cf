/*
 * Finished map model: the drawing size, origin and scale as doubles, tiles, an outline array,
 * rated segments, marks, a chain of spots, a straightLine flag, scale-bar data and the elevation
 * profile. Everything is stored by reference, and there is no equals, so two models compare by
 * identity.
 */
package eu.dorrolix.app.core;

import java.util.ArrayList;
import java.util.List;

/** Fertiges Kartenmodell mit Kacheln, Strecke, Maßstabsleiste und Höhenprofil. */
public final class RouteMapModel {
    public final float width;
    public final float height;
    public final double originX, originY, scale;
    /**
     * The constructor stores the List it is given as is, so this field holds
     * a List or null.
     */
    public final List<MapTile> tiles;
    public final float[] outline;
    public final List<MapSegment> segments;
    public final List<MapMark> marks;
    public final List<MapSpot> chain;
    public final boolean straightLine;
    /**
     * A boxed Float, so unlike the primitive size fields it can be null.
     */
    public final Float scaleBarUnits;
    public final String scaleBarLabel;
    public final ElevationModel elevation;

    public RouteMapModel(float width, float height, double originX, double originY, double scale,
                         List<MapTile> tiles, float[] outline, List<MapSegment> segments, List<MapMark> marks,
                         List<MapSpot> chain, boolean straightLine, Float scaleBarUnits, String scaleBarLabel,
                         ElevationModel elevation) {
        this.width = width; this.height = height; this.originX = originX; this.originY = originY;
        this.scale = scale; this.tiles = tiles; this.outline = outline; this.segments = segments;
        this.marks = marks; this.chain = chain; this.straightLine = straightLine;
        this.scaleBarUnits = scaleBarUnits; this.scaleBarLabel = scaleBarLabel; this.elevation = elevation;
    }
}
