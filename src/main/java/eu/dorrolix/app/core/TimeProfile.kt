package eu.dorrolix.app.core

/**
 * The sports list links a profile to sport ids; restrict decides whether blocks and weekdays
 * apply.
 */
data class TimeProfile(
    val id: String,
    val name: String,
    /** On = the profile limits to [blocks] and [weekdays]. */
    val restrict: Boolean,
    val blocks: List<String>,
    val weekdays: List<Int>,
    /** Ids of the sports this profile is attached to. */
    val sports: List<String>,
)
