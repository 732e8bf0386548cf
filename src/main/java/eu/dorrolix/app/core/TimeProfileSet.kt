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
    /**
     * Restrict is written as "enabled" inside a nested "times" object together with blocks, while
     * weekdays and sports stay at profile level. Any reader must expect this layout. Profile order
     * is kept, and fallbackId is written without checking that it names a listed profile.
     */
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
}
