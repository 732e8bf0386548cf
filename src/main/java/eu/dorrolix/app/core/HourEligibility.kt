package eu.dorrolix.app.core

/**
 * The generated equals compares the same three fields, so hashCode stays consistent with it.
 */
data class HourEligibility(val time: String, val label: String, val eligible: Boolean) {
    // Hash and text follow the field order time, eligible, label.
    override fun hashCode(): Int = (time.hashCode() * 31 + eligible.hashCode()) * 31 + label.hashCode()

    override fun toString(): String = "HourEligibility(time=$time, eligible=$eligible, label=$label)"
}
