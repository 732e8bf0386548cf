package eu.dorrolix.app.data

import eu.dorrolix.app.core.optStringOrNull
import org.json.JSONObject

/**
 * Ein Ort mit Koordinaten; [id] ist der Schlüssel des liefernden Providers.
 */
data class Place(
    val id: String,
    val name: String,
    val admin: String? = null,
    val country: String? = null,
    /** Ländercode, falls vom Suchprovider mitgeliefert. */
    val countryCode: String? = null,
    val lat: Double,
    val lon: Double,
    /** Gelände-Elevation (m), falls vom Suchprovider mitgeliefert. */
    val elevation: Double? = null
) {
    /**
     * Null optional fields are left out, so readers must treat a missing key as null.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("name", name)
        admin?.let { put("admin", it) }
        country?.let { put("country", it) }
        countryCode?.let { put("countryCode", it) }
        // org.json rejects NaN or infinite coordinates with a JSONException.
        put("lat", lat)
        put("lon", lon)
        elevation?.let { put("elevation", it) }
    }

    companion object {
        /** Reads [toJson]'s layout; a missing optional key reads as null. */
        fun fromJson(json: JSONObject) = Place(
            json.getString("id"), json.getString("name"), json.optStringOrNull("admin"), json.optStringOrNull("country"),
            json.optStringOrNull("countryCode"), lat = json.getDouble("lat"), lon = json.getDouble("lon"),
            elevation = if (json.isNull("elevation")) null else json.getDouble("elevation"),
        )
    }
}
