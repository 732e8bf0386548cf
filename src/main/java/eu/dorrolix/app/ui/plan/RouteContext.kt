package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.data.Place
import org.json.JSONObject

/** Bezugspunkt der Route: geladener Ort, Sportart, dessen Vorhersage und der Start. */
data class RouteContext(
    val place: Place,
    val sport: String,
    val forecast: JSONObject,
    val startIso: String,
    val score: ScoreSettings?,
)
