package eu.dorrolix.app.core

import org.json.JSONObject

/** A planned workout: an ISO start time, an optional free-text note and an optional route stored as JSON text. */
data class PlannedSession(val startIso: String, val note: String?, val route: String?) {
    /**
     * Route text is parsed into a nested object and throws JSONException unless it is a JSON
     * object.
     */
    fun toJson(): JSONObject =
        JSONObject().put("startIso", startIso).put("note", note ?: JSONObject.NULL)
            .put("route", route?.let { JSONObject(it) } ?: JSONObject.NULL)
}
