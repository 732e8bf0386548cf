/*
 * Immutable value pairing a label and a note with a numeric deltaK.
 */
package eu.dorrolix.app.core

data class EffectPart(val label: String, val deltaK: Double, val note: String)
