package eu.dorrolix.app.core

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
    /**
     * Builds the persisted form, with one key per field.
     */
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
        // A null note adds no "note" key at all, rather than a JSON null.
        if (note != null) out.put("note", note)
        return out
    }
}
