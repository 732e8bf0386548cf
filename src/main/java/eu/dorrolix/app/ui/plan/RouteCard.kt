/*
 * Provides the route card's building blocks: inputs, the waypoint search and list, the map with
 * its gestures, the elevation profile and the assessment rows, plus plain drawing helpers.
 * Geometry arrives in model px and is multiplied by a scale, which is the canvas width divided by
 * the model width. Each canvas takes the model's aspect ratio, so one scale fits both axes.
 * Numbers are formatted through LocalUnits, and ratings are coloured through LocalSignalColors.
 */
package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.ui.diary.Small
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.ElevationModel
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.RouteAssessment
import eu.dorrolix.app.core.RouteLegScore
import eu.dorrolix.app.core.RouteMapModel
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.data.TileInfo
import eu.dorrolix.app.ui.LocalUnits
import eu.dorrolix.app.ui.detailLine
import eu.dorrolix.app.ui.theme.LocalSignalColors
import kotlin.math.hypot

/** A one-line number input; [decimal] offers the decimal keyboard. */
@Composable
internal fun NumberField(
    value: String,
    label: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    decimal: Boolean = false,
) = OutlinedTextField(
    value, onValueChange, modifier, enabled = enabled, label = { Text(label) }, singleLine = true,
    keyboardOptions = KeyboardOptions(keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Number),
)

/** The open waypoint search: query field, close button and the places found. */
@Composable
internal fun WaypointSearchField(
    search: WaypointSearch,
    onQuery: (String) -> Unit,
    onSelect: (Place) -> Unit,
    onClose: () -> Unit,
) = Column {
    // The field's weight makes it take whatever width the close button leaves.
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            search.query, onQuery, Modifier.weight(1f),
            label = { Text(stringResource(R.string.route_search_label)) }, singleLine = true,
        )
        TextButton(onClick = onClose) { Text(stringResource(R.string.route_search_close)) }
    }
    // The bar only adds to the layout; the result list below is drawn either way.
    if (search.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
    val units = LocalUnits.current
    for (place in search.results) {
        // Each result is its own button; the lambda captures that loop's place, so a tap selects
        // exactly that row.
        TextButton(onClick = { onSelect(place) }) {
            Column(Modifier.fillMaxWidth()) {
                Text(place.name)
                Small(place.detailLine(units))
            }
        }
    }
}

/** The waypoints in route order, each with its remove button. */
@Composable
internal fun WaypointList(waypoints: List<Place>, onDelete: (Int) -> Unit) = Column {
    // The shown number is index + 1, but onDelete gets the zero-based position in this list.
    waypoints.forEachIndexed { index, place ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${index + 1}. ${place.name}", Modifier.weight(1f))
            // Built from onDelete and this row's index, so the click refers to this row's
            // position.
            TextButton(onClick = IndexCallback(onDelete, index)) {
                Text(stringResource(R.string.route_waypoint_remove, place.name))
            }
        }
    }
}

/** State of the road snapping under the waypoints. */
@Composable
internal fun RoadHint(state: RouteUiState) {
    // Loading takes precedence over a notice; with neither, nothing is shown.
    if (state.roadLoading) Small(stringResource(R.string.route_road_loading))
    else state.roadNotice?.let { Small(it) }
}

/**
 * The map: tiles, route and draggable points (when [editable]), then the elevation profile. A tap
 * off the points adds one while [canAdd]; positions go out in model px.
 */
@Composable
internal fun RouteMapView(
    map: RouteMapModel,
    tiles: Map<String, ImageBitmap>,
    tileInfo: TileInfo?,
    dimmed: Boolean,
    editable: Boolean,
    canAdd: Boolean,
    onAdd: (Float, Float) -> Unit,
    onMove: (Int, Float, Float) -> Unit,
) = Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // The gesture handler reads the newest map and flag through these.
    val currentMap = remember { mutableStateOf(map) }.apply { value = map }
    // Reassigned on every recomposition, like the map holder above.
    val currentCanAdd = remember { mutableStateOf(canAdd) }.apply { value = canAdd }
    // Holds the dragged point's index and offset, or null; the handler and the drawing both
    // receive it.
    val dragging = remember { mutableStateOf<Pair<Int, Offset>?>(null) }
    // rememberUpdatedState lets the once-created handler call the newest lambdas without being
    // rebuilt.
    val currentOnAdd = rememberUpdatedState(onAdd)
    val currentOnMove = rememberUpdatedState(onMove)
    // Remembered without keys, so it is created once and sees new values only through the holders
    // above.
    val handler = remember {
        RouteMapDragHandler({ i, x, y -> currentOnMove.value(i, x, y) }, { x, y -> currentOnAdd.value(x, y) }, currentMap, dragging, currentCanAdd)
    }
    // Rebuilt on each recomposition with the current map, theme colours and the start and end
    // labels.
    val draw = RouteMapCanvasDraw(
        map, MaterialTheme.colorScheme, tiles, dimmed, LocalSignalColors.current, editable, dragging,
        rememberTextMeasurer(), stringResource(R.string.route_map_start), stringResource(R.string.route_map_end),
    )
    // A non-editable map gets no gesture handling at all, so taps add nothing even while canAdd
    // holds.
    val gestures = if (editable) Modifier.pointerInput(Unit, handler) else Modifier
    // With a 400 × 300 model the canvas is 4:3. clipToBounds cuts off any drawing that reaches
    // past the edges.
    Canvas(Modifier.fillMaxWidth().aspectRatio(map.width / map.height).clipToBounds().then(gestures), onDraw = draw)
    tileInfo?.let { Small(it.attribution) }
    // The profile appears only when the map model carries elevation data.
    map.elevation?.let { ElevationProfile(it) }
}

/** Height along the route: the filled area, the rated stretches and the leg marks. */
@Composable
internal fun ElevationProfile(model: ElevationModel) = Column {
    val scheme = MaterialTheme.colorScheme
    val colors = LocalSignalColors.current
    Canvas(Modifier.fillMaxWidth().aspectRatio(model.width / model.height)) {
        // For example, a 1080 px canvas over a 360-wide model gives a scale of 3, so (100, 50)
        // lands at (300, 150).
        val scale = size.width / model.width
        // The area outline is closed and filled at 15 % alpha under the rated lines.
        drawPath(polyline(model.area, scale).apply { close() }, scheme.primary.copy(alpha = 0.15f))
        for (segment in model.segments) {
            // An unrated stretch falls back to the primary colour.
            val color = segment.rating?.let { colors.of(it) } ?: scheme.primary
            drawPath(polyline(segment.line, scale), color, style = Stroke(px(2f)))
        }
        for (mark in model.marks) {
            // Unrated marks use onSurfaceVariant.
            drawCircle(mark.rating?.let { colors.of(it) } ?: scheme.onSurfaceVariant, px(3f), Offset(mark.x * scale, mark.y * scale))
        }
    }
    val units = LocalUnits.current
    // The range runs from the lowest to the highest height, in the user's units.
    Small("${units.elevation(model.minM)} – ${units.elevation(model.maxM)}")
}

/** The assessed route: average score, then one row per leg (the worst leg in full). */
@Composable
internal fun RouteResult(assessment: RouteAssessment, labels: Labels) =
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The average heading is left out when there is no score.
        assessment.avgScore?.let { Text(stringResource(R.string.route_avg_score, it), style = MaterialTheme.typography.titleMedium) }
        // Only the leg at worstIndex is drawn bold; if worstIndex matches no leg, every row is
        // compact.
        assessment.legs.forEachIndexed { i, leg -> LegRow(leg, labels, compact = i != assessment.worstIndex) }
    }

/** One leg: distance, time and place, then score, rating and WBGT; [compact] draws it lighter. */
@Composable
internal fun LegRow(score: RouteLegScore, labels: Labels, compact: Boolean) = Column {
    val units = LocalUnits.current
    // Null parts are dropped before joining, so a missing time or place leaves no empty separator.
    Text(
        listOfNotNull(units.distance(score.distKm), score.timeLabel, score.placeName).joinToString(" · "),
        fontWeight = if (compact) FontWeight.Normal else FontWeight.Bold,
    )
    val rating = score.rating
    // A missing score shows "–". A rating without a label falls back to its enum name. A null WBGT
    // is left out, and with no rating the colour is Unspecified.
    Text(
        listOfNotNull(
            score.score?.let { "$it/100" } ?: "–",
            rating?.let { labels.rating[it] ?: it.name },
            score.wbgt?.let { stringResource(R.string.route_leg_wbgt, units.temp(it)) },
        ).joinToString(" · "),
        color = rating?.let { LocalSignalColors.current.of(it) } ?: Color.Unspecified,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** A path through the x, y pairs of [points], in model px times [scale]. */
internal fun polyline(points: FloatArray, scale: Float): Path = Path().apply {
    // Reads size / 2 pairs, so an odd trailing value is ignored and an empty array gives an empty
    // path. For example, [0, 0, 10, 5] gives moveTo(0, 0) then lineTo(10·scale, 5·scale).
    for (i in 0 until points.size / 2) {
        val x = points[2 * i] * scale
        val y = points[2 * i + 1] * scale
        if (i == 0) moveTo(x, y) else lineTo(x, y)
    }
}

/** Draws [text] centred on [center], on a rounded [background] when one is given. */
internal fun centeredText(
    scope: DrawScope,
    measurer: TextMeasurer,
    text: String,
    center: Offset,
    style: TextStyle,
    background: Color?,
) {
    val layout = measurer.measure(text, style)
    // For example, a 40 × 20 layout centred on (100, 50) starts at (80, 40).
    val topLeft = Offset(center.x - layout.size.width / 2f, center.y - layout.size.height / 2f)
    if (background != null) {
        // The padding widens the background on the left and right only; its height equals the text
        // height.
        val pad = scope.px(3f)
        scope.drawRoundRect(
            background, Offset(topLeft.x - pad, topLeft.y),
            androidx.compose.ui.geometry.Size(layout.size.width + 2 * pad, layout.size.height.toFloat()),
            CornerRadius(pad),
        )
    }
    // The text is drawn after the background, so it sits on top.
    scope.drawText(layout, topLeft = topLeft)
}

/** Straight-line distance from (x, y) to [p] (Pythagoras). */
internal fun distance(x: Float, y: Float, p: Offset): Float = hypot(x - p.x, y - p.y)
