/*
 * Holds one selectable option with an id, label and optional note.
 */
package eu.dorrolix.app.core

data class Choice(
    val id: String,
    val label: String,
    val note: String?,
)
