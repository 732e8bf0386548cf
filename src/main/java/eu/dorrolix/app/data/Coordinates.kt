package eu.dorrolix.app.data

/** Geografische Koordinaten in Dezimalgrad. */
data class Coordinates(val lat: Double, val lon: Double)
