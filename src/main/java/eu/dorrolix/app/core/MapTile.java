/*
 * Describes one map tile by its zoom and tile indices, plus where it is drawn and how large.
 * Equality covers all six fields.
 */
package eu.dorrolix.app.core;

/** Kartenkachel mit Zoomstufe, Kachelkoordinaten und Lage auf dem Bildschirm. */
public final class MapTile {
    public final int z, x, y;
    public final float left, top, size;
    public MapTile(int z, int x, int y, float left, float top, float size) {
        this.z = z; this.x = x; this.y = y; this.left = left; this.top = top; this.size = size;
    }
    /**
     * The key uses only z, x and y. For example, z=12, x=2200, y=1400 gives "12/2200/1400", so
     * tiles drawn at different positions share a key while equals tells them apart.
     */
    public final String getKey() { return z + "/" + x + "/" + y; }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapTile)) return false;
        MapTile tile = (MapTile) o;
        return z == tile.z && x == tile.x && y == tile.y
                && Float.compare(left, tile.left) == 0 && Float.compare(top, tile.top) == 0
                && Float.compare(size, tile.size) == 0;
    }

    @Override public final int hashCode() {
        // Folds the six fields with factor 31 in the order that equals checks them.
        int result = Integer.hashCode(z);
        result = result * 31 + Integer.hashCode(x);
        result = result * 31 + Integer.hashCode(y);
        result = result * 31 + Float.hashCode(left);
        result = result * 31 + Float.hashCode(top);
        return result * 31 + Float.hashCode(size);
    }

    @Override public final String toString() {
        return "MapTile(z=" + z + ", x=" + x + ", y=" + y + ", left=" + left + ", top=" + top + ", size=" + size + ")";
    }
}
