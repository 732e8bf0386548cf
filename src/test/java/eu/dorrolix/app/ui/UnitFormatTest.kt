/*
 * Compares UnitFormat(true) and UnitFormat(false) on the same inputs: whole numbers format without
 * decimals and doubles with one. In imperial, 27 °C becomes 81 °F, 10 km becomes 6.2 mi and 1000 m
 * becomes 3281 ft.
 */
package eu.dorrolix.app.ui

import org.junit.Assert.assertEquals
import org.junit.Test

/** Metric vs imperial display of temperature, distance and elevation. */
class UnitFormatTest {
    @Test
    fun formatsMetricAndImperial() {
        val m = UnitFormat(true)
        val i = UnitFormat(false)
        assertEquals("27 °C", m.temp(27))
        assertEquals("81 °F", i.temp(27))
        assertEquals("30.0 °C / 86.0 °F", m.temp(30.0) + " / " + i.temp(30.0))
        assertEquals("10.0 km / 6.2 mi", m.distance(10.0) + " / " + i.distance(10.0))
        assertEquals("1000 m / 3281 ft", m.elevation(1000) + " / " + i.elevation(1000))
        assertEquals("°F", i.tempUnit)
    }
}
