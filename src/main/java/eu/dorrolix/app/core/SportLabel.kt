/*
 * Carries a sport's id, display label and water, rock, avalanche flags.
 */
package eu.dorrolix.app.core

data class SportLabel(
    val id: String,
    val label: String,
    val water: Boolean,
    val rock: Boolean,
    val avalanche: Boolean,
)
