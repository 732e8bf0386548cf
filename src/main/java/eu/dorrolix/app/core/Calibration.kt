package eu.dorrolix.app.core

import org.json.JSONObject

/** Ergebnis der Kalibrierung. */
data class Calibration(
  val profile: HeatProfile,
  val changed: Boolean,
  val summary: String,
  val used: Int?,
  val changes: ArrayList<CalibrationChange>, // einzelne Deltas
) {
  /**
   * Empty companion lets extension functions be called as Calibration.name().
   */
  companion object
}

/** Liest eine Kalibrierung; der Leser steht in [ReferenceCheck.calibrationFromJson]. */
fun Calibration.Companion.fromJson(obj: JSONObject): Calibration = ReferenceCheck.calibrationFromJson(obj)

