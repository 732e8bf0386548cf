package eu.dorrolix.app.ui.plan

import androidx.compose.ui.graphics.ImageBitmap
import eu.dorrolix.app.core.RouteAssessment
import eu.dorrolix.app.core.RouteMapModel
import eu.dorrolix.app.core.RouteOutline
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.data.TileInfo

/**
 * Alles, was der Screen rendert.
 */
data class RouteUiState(
    val waypoints: List<Place>,
    val fileName: String?,
    val fileError: Boolean,
    val distanceText: String,
    val ascentText: String,
    val speedText: String,
    val search: WaypointSearch?,
    val roadLoading: Boolean,
    val roadKm: Double?,
    val outline: RouteOutline?,
    val evaluating: Boolean,
    val result: RouteAssessment?,
    val problem: RouteProblem?,
    val usedAsPlan: Boolean,
    val map: RouteMapModel?,
    val tiles: Map<String, ImageBitmap>,
    val tileInfo: TileInfo?,
    /** False once an input changed and the map no longer shows the route. */
    val mapValid: Boolean = false,
    /** Hinweis zur Wegführung, solange keine Straßenroute vorliegt. */
    val roadNotice: String? = null,
)
