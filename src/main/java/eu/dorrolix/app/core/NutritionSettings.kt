/*
 * Holds the user's nutrition preferences and converts them to and from JSON. toJson writes flat
 * fields plus an allergies array and the overrides object. fromJson reads that same shape back and
 * falls back to a default instance for absent keys, so a round trip yields an equal object.
 */
package eu.dorrolix.app.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nutrition settings. The optional per-hour values are manual overrides
 * and are serialized in a nested "overrides" object.
 */
data class NutritionSettings(
    val enabled: Boolean = true,
    val bodyMassKg: Int = 70,
    val intensity: String = "moderat",
    val sweatType: String = "normal",
    val saltySweater: Boolean = false,
    val gutTrained: Boolean = false,
    val showCaffeine: Boolean = false,
    val diet: String = "keine",
    val allergies: Set<String> = emptySet(),
    val lowSodium: Boolean = false,
    val goal: String = "leistung",
    val fluidMlPerHour: Int? = null,
    val sodiumMgPerHour: Int? = null,
    val carbsGPerHour: Int? = null,
) {
    /**
     * Allergies are sorted so the array order does not depend on the set's iteration order. Null
     * overrides become JSONObject.NULL because putting a Kotlin null would remove the key.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("enabled", enabled)
        .put("bodyMassKg", bodyMassKg)
        .put("intensity", intensity)
        .put("sweatType", sweatType)
        .put("saltySweater", saltySweater)
        .put("gutTrained", gutTrained)
        .put("showCaffeine", showCaffeine)
        .put("diet", diet)
        .put("allergies", JSONArray(allergies.sorted()))
        .put("lowSodium", lowSodium)
        .put("goal", goal)
        .put(
            "overrides",
            JSONObject()
                .put("fluidMlPerHour", fluidMlPerHour ?: JSONObject.NULL)
                .put("sodiumMgPerHour", sodiumMgPerHour ?: JSONObject.NULL)
                .put("carbsGPerHour", carbsGPerHour ?: JSONObject.NULL)
        )

    companion object {
        /** Reads the layout [toJson] writes; absent keys take the defaults. */
        fun fromJson(o: JSONObject): NutritionSettings {
            val d = NutritionSettings()
            // A missing overrides object reads as empty, which leaves all three overrides null.
            val over = o.optJSONObject("overrides") ?: JSONObject()
            val allergies = o.optJSONArray("allergies") ?: JSONArray()
            // isNull is true both for an absent key and for JSON null, so either yields no
            // override; a present non-numeric value makes getInt throw.
            fun opt(key: String) = if (over.isNull(key)) null else over.getInt(key)
            // Arguments are positional and must follow the declaration order, since swapping
            // same-typed fields would still compile. For example, {"bodyMassKg": 80} gives 80 with
            // all other fields at their defaults.
            return NutritionSettings(
                o.optBoolean("enabled", d.enabled), o.optInt("bodyMassKg", d.bodyMassKg),
                o.optString("intensity", d.intensity), o.optString("sweatType", d.sweatType),
                o.optBoolean("saltySweater", d.saltySweater), o.optBoolean("gutTrained", d.gutTrained),
                o.optBoolean("showCaffeine", d.showCaffeine), o.optString("diet", d.diet),
                List(allergies.length(), allergies::getString).toSet(), o.optBoolean("lowSodium", d.lowSodium),
                o.optString("goal", d.goal), opt("fluidMlPerHour"), opt("sodiumMgPerHour"), opt("carbsGPerHour"),
            )
        }
    }
}
