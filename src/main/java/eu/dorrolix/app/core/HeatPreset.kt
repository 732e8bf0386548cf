/*
 * Bundles a HeatProfile with an id, a label and a description.
 */
package eu.dorrolix.app.core

data class HeatPreset(
    val id: String,
    val label: String,
    val description: String,
    val profile: HeatProfile,
)
