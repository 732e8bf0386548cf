/*
 * Runs one activity import, then clears the busy flag and stores the engine's summary as the
 * import message, or null when any step throws. A cancellation is rethrown instead, so the state
 * is left busy.
 */
package eu.dorrolix.app.ui.diary

import eu.dorrolix.app.core.DiaryEntry
import eu.dorrolix.app.data.Coordinates
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.ui.overview.OverviewViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import org.json.JSONObject
import java.util.UUID

/**
 * Imports activity files: the engine plans them (planImport), the server gives each spot's archive
 * weather, the engine assesses them (assessImport) and the entries join the diary.
 */
internal class ActivityImport(
    @JvmField val model: OverviewViewModel,
    @JvmField val rows: List<Pair<String, String>>,
    @JvmField val place: Place?,
) {
    suspend operator fun invoke() {
        // Stays null when the import fails
        val summary: String? = try {
            val plan = model.assessor.planImport(rows, place)
            // Insertion order follows plan.spots. A spot without archive weather still gets its
            // key, with null, because archive returns null on HTTP 404.
            val archives = LinkedHashMap<String, JSONObject?>()
            for (spot in plan.spots) {
                // One request per spot, one after another. Any other server or connection error
                // aborts the whole import.
                archives[spot.key] = model.api.archive(Coordinates(spot.lat, spot.lon), spot.date)
            }
            val result = model.assessor.assessImport(
                plan,
                place,
                archives,
                model._state.value.score,
                model.locale,
            )
            val imported = ArrayList<DiaryEntry>()
            for (index in 0 until result.entries.length()) {
                // Entries that cannot be parsed are skipped
                val entry = runCatching {
                    // Each entry gets a fresh random id first, so removeDiaryEntry can drop
                    // imported entries one by one.
                    DiaryEntry.fromJson(
                        result.entries.getJSONObject(index).put("id", UUID.randomUUID().toString())
                    )
                }.getOrNull()
                if (entry != null) {
                    imported.add(entry)
                }
            }
            if (imported.isNotEmpty()) {
                val settings = model.settings
                // Imported entries go before the stored ones.
                settings.diary = imported + settings.diary
                // A failing description is ignored, so the saved entries still report the summary.
                runCatching { model.describeDiary() }
            }
            result.summary
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        model._state.update { it.copy(importBusy = false, importMessage = summary) }
    }
}
