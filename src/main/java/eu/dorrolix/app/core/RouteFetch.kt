/*
 * A key paired with one latitude and longitude coordinate.
 */
package eu.dorrolix.app.core

data class RouteFetch(val key: String, val lat: Double, val lon: Double)
