package eu.dorrolix.app.core

/** Ein einzelnes Kalibrier-Delta (Vorher → Nachher). */
data class CalibrationChange(
  val before: Double,
  val after: Double,
  val digits: Int,              // Nachkommastellen für den Anzeigewert
  val label: String,
  val unit: String,
) {
  // hashCode und toString folgen der Reihenfolge label, before, after, unit, digits
  override fun hashCode(): Int {
    // Hashes all five properties that the generated equals compares, so equal instances hash
    // equally.
    var result = label.hashCode()
    result = result * 31 + before.hashCode()
    result = result * 31 + after.hashCode()
    result = result * 31 + unit.hashCode()
    result = result * 31 + digits.hashCode()
    return result
  }

  /**
   * Replaces the generated toString, listing fields out of constructor order.
   */
  override fun toString(): String =
    "CalibrationChange(label=$label, before=$before, after=$after, unit=$unit, digits=$digits)"
}
