/*
 * Value holder for diary figures: an entry count, total minutes and two averages, with
 * field-by-field equality and a matching hash.
 */
package eu.dorrolix.app.core;

/** Kennzahlen des Trainingstagebuchs. */
public final class DiaryStats {
    public final int count, totalMin;
    public final double avgWbgt, avgIntensity;
    public DiaryStats(int count, int totalMin, double avgWbgt, double avgIntensity) {
        this.count = count; this.totalMin = totalMin;
        this.avgWbgt = avgWbgt; this.avgIntensity = avgIntensity;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DiaryStats)) return false;
        DiaryStats stats = (DiaryStats) o;
        // The ints compare with ==, the doubles with Double.compare, so NaN averages still equal
        // each other and equals stays consistent with Double.hashCode.
        return count == stats.count && totalMin == stats.totalMin
                && Double.compare(avgWbgt, stats.avgWbgt) == 0
                && Double.compare(avgIntensity, stats.avgIntensity) == 0;
    }

    @Override public final int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash; int overflow wraps silently,
        // which does no harm to hashing.
        int result = Integer.hashCode(count);
        result = result * 31 + Integer.hashCode(totalMin);
        result = result * 31 + Double.hashCode(avgWbgt);
        return result * 31 + Double.hashCode(avgIntensity);
    }

    @Override public final String toString() {
        return "DiaryStats(count=" + count + ", totalMin=" + totalMin + ", avgWbgt=" + avgWbgt + ", avgIntensity="
                + avgIntensity + ")";
    }
}
