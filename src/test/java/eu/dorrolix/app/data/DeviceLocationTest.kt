/*
 * Checks DeviceLocation.current() against the shadowed LocationManager of the same application it
 * is built from. With permission but no fix it must throw IllegalStateException. Once fixes arrive
 * from two providers, it must return the coordinates of the fix with the later time. After the
 * coarse permission is denied, it must throw again even though fixes exist.
 */
package eu.dorrolix.app.data

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceLocationTest {
    @Test
    fun givesTheNewestFixAndNoneWithoutFixOrPermission() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val location = DeviceLocation(app)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        assertThrows(IllegalStateException::class.java) { runBlocking { location.current() } }

        fun fix(provider: String, lat: Double, time: Long) =
            manager.simulateLocation(Location(provider).apply { latitude = lat; longitude = 7.85; this.time = time })
        fix(GPS_PROVIDER, 47.99, 1_000)
        // The network fix has the later time (2000 against 1000), so latitude 48.02 shows that the
        // newest fix wins regardless of provider.
        fix(NETWORK_PROVIDER, 48.02, 2_000)
        assertEquals(Coordinates(48.02, 7.85), location.current())

        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION)
        assertThrows(IllegalStateException::class.java) { runBlocking { location.current() } }
        // Unit makes the block end in Unit instead of the Throwable from assertThrows, because
        // JUnit requires the test method to return void.
        Unit
    }
}
