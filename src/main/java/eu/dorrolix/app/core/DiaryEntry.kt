/*
 * Converts one diary session to and from a JSONObject; fromJson reads back the same keys toJson
 * writes, and listFromJson builds a list from a JSONArray.
 */
package eu.dorrolix.app.core

import org.json.JSONArray
import org.json.JSONObject

/** One persisted session. */
data class DiaryEntry(
    val id: String,
    val date: String,
    val sport: String,
    val durationMin: Int,
    val intensity: Int,
    val wbgt: Double,
    val score: Int,
    val heat: String,
    val note: String?,
) {
    fun toJson(): JSONObject {
        val out = JSONObject()
            .put("id", id)
            .put("date", date)
            .put("sport", sport)
            .put("durationMin", durationMin)
            .put("intensity", intensity)
            .put("wbgt", wbgt)
            .put("score", score)
            .put("heat", heat)
        // Omitting a null note leaves the key absent, which fromJson reads back as null.
        if (note != null) out.put("note", note)
        return out
    }

    companion object {
        /**
         * Any missing or wrongly typed required key throws, which listFromJson catches per item; a
         * missing or JSON-null note becomes null.
         */
        fun fromJson(o: JSONObject) = DiaryEntry(
            o.getString("id"), o.getString("date"), o.getString("sport"), o.getInt("durationMin"),
            o.getInt("intensity"), o.getDouble("wbgt"), o.getInt("score"), o.getString("heat"),
            if (o.isNull("note")) null else o.getString("note"),
        )

        /** Entries that don't parse are skipped. */
        fun listFromJson(a: JSONArray): List<DiaryEntry> =
            (0 until a.length()).mapNotNull { runCatching { fromJson(a.getJSONObject(it)) }.getOrNull() }
    }
}
