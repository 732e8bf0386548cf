package eu.dorrolix.app.core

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
