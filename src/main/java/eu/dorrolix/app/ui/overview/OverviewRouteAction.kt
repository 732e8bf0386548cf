package eu.dorrolix.app.ui.overview

import android.os.Build
import android.view.View
// import androidx.compose.foundation.FocusableNode
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusEventModifierNode
// import androidx.compose.ui.focus.FocusInvalidationManager
// import androidx.compose.ui.focus.FocusStateImpl
// import androidx.compose.ui.internal.throwIllegalStateException
// import androidx.compose.ui.node.LayoutNode
// import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.platform.coreshims.ContentCaptureSessionCompat
// import androidx.core.graphics.Insets.Api29Impl
// import androidx.core.view.WindowCompat.Api30Impl
import androidx.lifecycle.viewModelScope
import eu.dorrolix.app.core.PlannedSession
import eu.dorrolix.app.ui.plan.RoutePlanning
import eu.dorrolix.app.ui.plan.WaypointSearch
import kotlinx.coroutines.launch
import org.json.JSONObject

// Bound no-argument actions; [kind] selects the one that runs on [target].
class OverviewRouteAction(val kind: Int, private val target: Any) :
    Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> return (target as OverviewViewModel).routeContext()
            /* Copies of compose-foundation (Focusable, TextContextMenuDataProvider) and compose-ui (FocusInvalidationManager, content capture) internals; the libraries serve them.
            1 -> return (target as FocusableNode).focusTargetNode.requestFocus()
            2 -> return (target as TextContextMenuDataProvider).data()
            3 -> {
                val focusManager = target as FocusInvalidationManager
                val nodesToInvalidate = focusManager.focusTargetNodes
                val nodesToFireEvents = focusManager.focusEventNodes
                val focusOwner = focusManager.focusOwner
                val activeNode = focusOwner.activeFocusTargetNode
                if (activeNode != null) {
                    // With a detached active node no event fires at all, yet both sets are still
                    // cleared below.
                    if (activeNode.isAttached) {
                        if (nodesToInvalidate.contains(activeNode)) {
                            // Invalidated before origin is read, so the events carry the refreshed
                            // state.
                            activeNode.invalidateFocus()
                        }
                        val origin = activeNode.focusState
                        if (!activeNode.node.isAttached) {
                            throwIllegalStateException(
                                "visitAncestors called on an unattached node"
                            )
                        }
                        var parent: Modifier.Node? = activeNode.node
                        var layoutNode: LayoutNode? = activeNode.requireLayoutNode()
                        var focusEventParentEncountered = 0
                        // Walk the active node and its ancestors; only the nearest focus target
                        // reports the real state, further ones report ActiveParent.
                        while (layoutNode != null) {
                            // Layout nodes whose aggregate kind set has none of these bits are
                            // skipped whole, so only matching subtrees are walked node by node.
                            if ((layoutNode.nodes.head.aggregateChildKindSet.toInt() and 0x1400) != 0) {
                                while (parent != null) {
                                    val thisNodeType = parent.kindSet.toInt()
                                    if ((thisNodeType and 0x1400) != 0) {
                                        if ((thisNodeType and 1024) != 0) {
                                            // Counted before the event check, so the first counted
                                            // node and any event nodes below it get origin, and
                                            // later ones get ActiveParent.
                                            focusEventParentEncountered++
                                        }
                                        if (parent is FocusEventModifierNode &&
                                            nodesToFireEvents.contains(parent)) {
                                            if (focusEventParentEncountered <= 1) {
                                                parent.onFocusEvent(origin)
                                            } else {
                                                parent.onFocusEvent(FocusStateImpl.ActiveParent)
                                            }
                                            // Removed here so the Inactive pass after the walk
                                            // does not notify this node a second time.
                                            nodesToFireEvents.remove(parent)
                                        }
                                    }
                                    parent = parent.parent
                                }
                            }
                            layoutNode = layoutNode.parent
                            // The walk continues from the tail of the parent layout node's chain,
                            // and a null parent ends it.
                            parent = layoutNode?.nodes?.tail
                        }
                        // Event nodes left over are not on the active node's ancestor path, so
                        // they are told Inactive.
                        nodesToFireEvents.forEach { node ->
                            node.onFocusEvent(FocusStateImpl.Inactive)
                        }
                    }
                } else {
                    nodesToFireEvents.forEach { node ->
                        node.onFocusEvent(FocusStateImpl.Inactive)
                    }
                }
                // Owner focus is dropped when nothing is focused or the root ended up Inactive.
                if (focusOwner.activeFocusTargetNode == null ||
                    focusOwner.rootFocusNode.focusState == FocusStateImpl.Inactive
                ) {
                    focusOwner.clearOwnerFocus()
                }
                nodesToInvalidate.clear()
                nodesToFireEvents.clear()
                // The flag is reset only after both sets are emptied, so the next scheduled pass
                // starts from empty sets.
                focusManager.isInvalidationScheduled = false
                return Unit
            }
            4 -> {
                val view = target as View
                // Importance is set only on API 30 and up; the session needs API 29, and older
                // levels return null.
                if (Build.VERSION.SDK_INT >= 30) {
                    Api30Impl.setImportantForContentCapture(view)
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    val contentCaptureSession = Api29Impl.getContentCaptureSession(view)
                    return if (contentCaptureSession != null) ContentCaptureSessionCompat(
                        contentCaptureSession,
                        view
                    ) else null
                }
                return null
            }
            */
            5 -> {
                val vm = target as OverviewViewModel
                // Returns early unless a diary exists and its calibration is marked changed.
                val existing = vm._state.value.diary
                    ?.let { d -> d.calibration.takeIf { c -> c.changed } }
                    ?: return Unit
                var prev: OverviewUiState
                // compareAndSet fails if another writer changed the state in between, so the copy
                // is rebuilt from the fresh value until it succeeds.
                do {
                    prev = vm._state.value
                } while (!vm._state.compareAndSet(
                        prev,
                        prev.copy(diaryMessage = existing.summary)
                    )
                )
                vm.changeScore(existing.profile)
                return Unit
            }
            6 -> {
                val vm = target as OverviewViewModel
                // The running search is cancelled before search is reset to a closed, empty state.
                vm.searchJob?.cancel()
                val state = vm._state
                while (true) {
                    val prev = state.value
                    if (state.compareAndSet(prev, prev.copy(search = SearchState(open = false)))) {
                        break
                    }
                }
            }
            7 -> (target as OverviewViewModel).openSearch()
            8 -> {
                val vm = target as OverviewViewModel
                vm.fetched = null
                vm.load()
            }
            9 -> (target as OverviewViewModel).openSearch()
            10 -> {
                val vm = target as OverviewViewModel
                vm.fetched = null
                vm.load()
            }
            11 -> {
                val vm = target as OverviewViewModel
                vm.setPlanned(null)
                vm.route.invalidate()
                vm.load()
            }
            12 -> {
                val vm = target as OverviewViewModel
                vm.setPlanned(null)
                vm.route.invalidate()
                vm.load()
            }
            13 -> {
                val vm = target as OverviewViewModel
                val loaded = vm.route
                // Without a routed result nothing is changed, not even the settings.
                val routeResult = loaded.state.value.result ?: return Unit
                val s = routeResult.outline
                // A 600-minute route is stored as 480 and a 10-minute one as 15.
                val routeMinutes = s.durationMin.coerceIn(15, 480)
                vm.settings.sessionMinutes = routeMinutes
                while (true) {
                    val prev = vm._state.value
                    if (vm._state.compareAndSet(prev, prev.copy(sessionMinutes = routeMinutes))) {
                        break
                    }
                }
                // The name is cut to 120 characters, and when the outline has none the current
                // planned note is kept.
                vm.setPlanned(
                    PlannedSession(
                        routeResult.startIso,
                        (s.name?.take(120) ?: vm._state.value.planned?.note),
                        run {
                            // Copy each scored leg's place name into the stored route JSON.
                            val obj = JSONObject(routeResult.sessionRoute)
                            val legs = obj.getJSONArray("legs")
                            // Only indices present in both lists are written, so surplus legs on
                            // either side stay untouched.
                            val n = minOf(legs.length(), routeResult.legs.size)
                            for (i in 0 until n) {
                                // A missing place name is written as JSON null, so every written
                                // leg has the key.
                                legs.getJSONObject(i).put("placeName", routeResult.legs[i].placeName ?: JSONObject.NULL)
                            }
                            obj.toString()
                        },
                    )
                )
                run {
                    val routeState = loaded._state
                    while (true) {
                        val prev = routeState.value
                        if (routeState.compareAndSet(prev, prev.copy(usedAsPlan = true))) {
                            break
                        }
                    }
                }
                // Reloaded after the route is marked as used as the plan.
                vm.load()
            }
            14 -> {
                val vm = target as RoutePlanning
                val state = vm._state
                while (true) {
                    val prev = state.value
                    if (state.compareAndSet(prev, prev.copy(search = WaypointSearch()))) {
                        break
                    }
                }
            }
            15 -> {
                val vm = target as RoutePlanning
                // The file is dropped together with every value derived from it.
                vm.file = null
                val state = vm._state
                while (true) {
                    val prev = state.value
                    if (state.compareAndSet(
                            prev,
                            prev.copy(
                                fileName = null,
                                outline = null,
                                result = null,
                                usedAsPlan = false
                            )
                        )
                    ) {
                        break
                    }
                }
                // Two or more waypoints are routed by road; with fewer only the outline is
                // rebuilt.
                if (state.value.waypoints.size >= 2) {
                    vm.fetchRoad()
                } else {
                    vm.refreshOutline()
                }
            }
            16 -> {
                val vm = target as RoutePlanning
                vm.searchJob?.cancel()
                val state = vm._state
                while (true) {
                    val prev = state.value
                    if (state.compareAndSet(prev, prev.copy(search = null))) {
                        break
                    }
                }
            }
            17 -> (target as RoutePlanning).evaluate()
            else -> {
                val vm = target as OverviewViewModel
                // Removes only the heat profile of the current sport.
                vm.settings.heatProfiles =
                    vm.settings.heatProfiles - vm._state.value.sport
                // A repeat call within 500 ms cancels the pending job, so a burst of calls runs
                // scoreAll once.
                vm.scoreJob?.cancel()
                vm.scoreJob = vm.viewModelScope.launch {
                    kotlinx.coroutines.delay(500)
                    vm.scoreAll()
                }
            }
        }
        return Unit
    }
}
