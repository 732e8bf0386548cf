/*
 * Holds a user's body and heat-exposure profile and converts it to and from a JSONObject.
 */
package eu.dorrolix.app.core

import org.json.JSONObject

/** Nutzer-Profil. */
data class AthleteProfile(
  val enabled: Boolean,
  val massKg: Double,
  val heightCm: Double,
  val ageYears: Int,
  val sex: String,
  val bodyFatPct: Double?,     // null wird als JSONObject.NULL geschrieben
  val heatDaysPerWeek: Int,
) {
  /**
   * A null bodyFatPct is written as JSONObject.NULL. fromJson reads back the same keys, so
   * renaming a key here also requires changing it there.
   */
  fun toJson(): JSONObject = JSONObject()
    .put("enabled", enabled).put("massKg", massKg).put("heightCm", heightCm)
    .put("ageYears", ageYears).put("sex", sex)
    .put("bodyFatPct", bodyFatPct ?: JSONObject.NULL)
    .put("heatDaysPerWeek", heatDaysPerWeek)

  companion object {
    // Throws JSONException if any key other than bodyFatPct is missing. A missing or null
    // bodyFatPct becomes null.
    fun fromJson(o: JSONObject) = AthleteProfile(
      o.getBoolean("enabled"), o.getDouble("massKg"), o.getDouble("heightCm"), o.getInt("ageYears"),
      o.getString("sex"), if (o.isNull("bodyFatPct")) null else o.getDouble("bodyFatPct"), o.getInt("heatDaysPerWeek"),
    )
  }
}
