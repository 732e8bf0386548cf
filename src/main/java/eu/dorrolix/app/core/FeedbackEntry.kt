package eu.dorrolix.app.core

import org.json.JSONObject

data class FeedbackEntry(
    val at: String,
    val sport: String,
    val verdict: String,
    val wbgt: Double,
) {
    /**
     * org.json throws JSONException if wbgt is NaN or infinite.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("at", at)
        .put("sport", sport)
        .put("verdict", verdict)
        .put("wbgt", wbgt)
}
