package eu.dorrolix.app.ui.plan

import android.graphics.Bitmap
import eu.dorrolix.app.core.RouteAssessment
import eu.dorrolix.app.core.RouteMapModel
import eu.dorrolix.app.core.RouteOutline
import eu.dorrolix.app.data.TileInfo

/**
 * Alles, was der Screen rendert.
 */
data class RouteUiState(
    val waypoints: List<Waypoint?>,
    val fileName: String?,
    val fileUnreadable: Boolean,
    val distanceText: String,
    val ascentText: String,
    val speedText: String,
    val search: WaypointSearch?,
    val roadBusy: Boolean,
    val roadKm: Double?,
    val outline: RouteOutline?,
    val busy: Boolean,
    val result: RouteAssessment?,
    val problem: RouteProblem?,
    val saved: Boolean,
    val map: RouteMapModel?,
    val tiles: Map<Int?, Bitmap?>,
    val tileInfo: TileInfo?
)
