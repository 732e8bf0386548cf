/*
 * Screen position of a map mark, with a nullable score and rating and a displaced flag.
 */
package eu.dorrolix.app.core

data class MapMark(
    val score: Int?,
    val rating: Rating?,
    val x: Float,
    val y: Float,
    val anchorY: Float,
    val displaced: Boolean,
)
