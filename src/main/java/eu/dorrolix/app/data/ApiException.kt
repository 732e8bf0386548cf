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

    /** HTTP status of a server error reply; null for other failures. */
    var code: Int? = null
        private set

    constructor(message: String, code: Int) : super(message, null) {
        this.code = code
    }
}
