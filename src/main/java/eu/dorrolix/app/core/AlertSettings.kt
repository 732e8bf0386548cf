/*
 * Holds alert preferences and writes them into a JSONObject whose keys match the property names.
 */
package eu.dorrolix.app.core

import org.json.JSONObject

data class AlertSettings(
    val enabled: Boolean,
    val heatThreshold: String,
    val scoreThreshold: Int,
    val suggestDuration: Boolean,
    val lookaheadHours: Int
) {
    /**
     * Each chained put returns the same JSONObject, so the fully filled object is the result.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("enabled", enabled)
        .put("heatThreshold", heatThreshold)
        .put("scoreThreshold", scoreThreshold)
        .put("suggestDuration", suggestDuration)
        .put("lookaheadHours", lookaheadHours)
}
