/*
 * Holds a list of time profiles and a fallback id, and converts them to and from org.json objects.
 * toJson nests each profile's restrict flag and blocks under a "times" object, while weekdays and
 * sports sit at the profile's top level. fromJson reads exactly that layout back, so changing a
 * key or its nesting in one method needs the same change in the other.
 */
package eu.dorrolix.app.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * Named time profiles, each with its own allowed blocks and weekdays,
 * attached to specific sports.
 */
data class TimeProfileSet(
    val profiles: List<TimeProfile>,
    /** Id of the profile used as display default. */
    val fallbackId: String,
) {
    fun toJson(): JSONObject =
        JSONObject()
            .put(
                "profiles",
                JSONArray(
                    profiles.map { profile ->
                        JSONObject()
                            .put("id", profile.id)
                            .put("name", profile.name)
                            .put(
                                "times",
                                JSONObject()
                                    .put("enabled", profile.restrict)
                                    .put("blocks", JSONArray(profile.blocks)),
                            )
                            .put("weekdays", JSONArray(profile.weekdays))
                            .put("sports", JSONArray(profile.sports))
                    },
                ),
            )
            .put("fallbackId", fallbackId)

    companion object {
        /** Reads the layout [toJson] writes. */
        fun fromJson(o: JSONObject): TimeProfileSet {
            // Every get call throws JSONException when a key is missing, so an incomplete object
            // fails the whole read instead of yielding defaults.
            val list = o.getJSONArray("profiles")
            fun strings(a: JSONArray) = List(a.length(), a::getString)
            return TimeProfileSet(
                List(list.length()) { i -> list.getJSONObject(i).let { p ->
                    val times = p.getJSONObject("times")
                    val days = p.getJSONArray("weekdays")
                    // The arguments follow TimeProfile's constructor order: id, name, restrict
                    // flag, blocks, weekdays, sports.
                    TimeProfile(p.getString("id"), p.getString("name"), times.getBoolean("enabled"),
                        strings(times.getJSONArray("blocks")), List(days.length(), days::getInt), strings(p.getJSONArray("sports")))
                } },
                o.getString("fallbackId"),
            )
        }
    }
}
