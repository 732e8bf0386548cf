package eu.dorrolix.app.core

import org.json.JSONObject

/** Language and unit system passed to Core. */
data class CoreLocale(val lang: String, val metric: Boolean) {
    /**
     * For example, CoreLocale("de", true) gives {"lang":"de","units":"metric"}, and false gives
     * "imperial".
     */
    fun toJson(): JSONObject =
        JSONObject().put("lang", lang).put("units", if (metric) "metric" else "imperial")
}
