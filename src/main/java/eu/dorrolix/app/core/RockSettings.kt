/*
 * Gestein and besonnung text, which toJson writes under the same key names.
 */
package eu.dorrolix.app.core

import org.json.JSONObject

data class RockSettings(
    val gestein: String,
    val besonnung: String,
) {
    fun toJson(): JSONObject =
        JSONObject().put("gestein", gestein).put("besonnung", besonnung)
}
