/*
 * Converts one feedback record to a JSON object, and reads lists of records back from JSON arrays.
 */
package eu.dorrolix.app.core

import org.json.JSONArray
import org.json.JSONObject

data class FeedbackEntry(
    val at: String,
    val sport: String,
    val verdict: String,
    val wbgt: Double,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("at", at)
        .put("sport", sport)
        .put("verdict", verdict)
        .put("wbgt", wbgt)

    companion object {
        /** Entries that don't parse are skipped. */
        fun listFromJson(a: JSONArray): List<FeedbackEntry> = (0 until a.length()).mapNotNull { i ->
            runCatching { a.getJSONObject(i).run { FeedbackEntry(getString("at"), getString("sport"), getString("verdict"), getDouble("wbgt")) } }.getOrNull()
        }
    }
}
