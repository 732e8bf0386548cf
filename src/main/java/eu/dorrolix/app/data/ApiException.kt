package eu.dorrolix.app.data

import java.io.IOException

import org.json.JSONException

/** Fehler beim Auswerten einer Antwort, z. B. ungültiges JSON. */
class ApiException : IOException {
    /**
     * A JSONException cause resolves to this more specific overload; both forward unchanged.
     */
    constructor(message: String, cause: JSONException?) : super(message, cause)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
