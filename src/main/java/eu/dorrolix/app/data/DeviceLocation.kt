package eu.dorrolix.app.data

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager

/** Gerätestandort aus der letzten bekannten Position von GPS, Netz oder Fused-Provider. */
class DeviceLocation(private val context: Context) {

    /** Newest last known fix; throws when there is none or no location permission is granted. */
    suspend fun current(): Coordinates {
        val allowed = listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION).any { context.checkSelfPermission(it) == PERMISSION_GRANTED }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = if (!allowed) null else listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER)
            .mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        return fix?.let { Coordinates(it.latitude, it.longitude) } ?: error("no location fix")
    }

}
