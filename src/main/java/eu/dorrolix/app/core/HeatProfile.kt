/*
 * Holds four thresholds plus comfortWbgt and heatSensitivity, and round-trips them through JSON
 * with the thresholds nested in their own object.
 */
package eu.dorrolix.app.core

import org.json.JSONObject

data class HeatProfile(
    val preset: String,
    val gelb: Double,
    val orange: Double,
    val rot: Double,
    val schwarz: Double,
    val comfortWbgt: Double,
    val heatSensitivity: Double,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("preset", preset)
        .put("thresholds", JSONObject().put("gelb", gelb).put("orange", orange).put("rot", rot).put("schwarz", schwarz))
        .put("comfortWbgt", comfortWbgt).put("heatSensitivity", heatSensitivity)

    companion object {
        fun fromJson(p: JSONObject): HeatProfile {
            // getJSONObject throws if "thresholds" is absent or is not an object.
            val thresholds = p.getJSONObject("thresholds")
            return HeatProfile(
                p.optString("preset", "custom"),
                thresholds.getDouble("gelb"),
                thresholds.getDouble("orange"),
                thresholds.getDouble("rot"),
                thresholds.getDouble("schwarz"),
                p.getDouble("comfortWbgt"),
                p.getDouble("heatSensitivity"),
            )
        }
    }
}
