/*
 * Immutable import record of a key, a latitude and longitude, and a date string.
 */
package eu.dorrolix.app.core

data class ImportSpot(val key: String, val lat: Double, val lon: Double, val date: String)
