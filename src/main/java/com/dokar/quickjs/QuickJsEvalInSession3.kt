package com.dokar.quickjs

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import eu.dorrolix.app.core.DiaryEntry
import eu.dorrolix.app.data.Coordinates
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.ui.overview.OverviewViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import java.util.UUID

internal class QuickJsEvalInSession3(
    @JvmField val `$js`: QuickJs,
    @JvmField val `$session`: QuickJs.EvaluationSession,
    @JvmField val `$evaluation`: QuickJs.EvaluationState,
    @JvmField val `$handle`: Long,
) {
    suspend operator fun invoke() {
        // Bookkeeping is dropped under jobsMutex before the native release under jsMutex; the two
        // locks are never held together.
        `$js`.jobsMutex.withLock {
            `$session`.evaluations.remove(`$evaluation`.promiseId)
            `$js`.activeEvaluateResults.remove(`$handle`)
        }
        `$js`.jsMutex.withLock {
            // A closed instance no longer has its context, so the handle is not released; this
            // return also leaves invoke.
            if (`$js`.isClosed) {
                return
            }
            `$js`.releaseEvaluateResult(`$js`.context, `$js`.globals, `$handle`)
        }
    }
}

internal class MutateWithLock<T, R>(
    @JvmField val priority: MutatePriority,
    @JvmField val mutatorMutex: MutatorMutex,
    @JvmField val block: suspend T.() -> R,
    @JvmField val receiver: T,
) {
    suspend operator fun invoke(scope: CoroutineScope): R {
        // The scope must carry a Job, otherwise this throws.
        val mutator = MutatorMutex.Mutator(priority, scope.coroutineContext[Job]!!)
        // Registered before waiting on the mutex, so a running lower-priority mutator can be
        // cancelled instead of waited out.
        mutatorMutex.tryMutateOrCancel(mutator)
        return mutatorMutex.mutex.withLock {
            try {
                block(receiver)
            } finally {
                // Clear the current mutator only if no other one took over meanwhile
                mutatorMutex.currentMutator.compareAndSet(mutator, null)
            }
        }
    }
}

internal class OverviewImport(
    @JvmField val model: OverviewViewModel,
    @JvmField val rows: List<*>,
    @JvmField val place: Place,
) {
    suspend operator fun invoke() {
        // Stays null when the import fails
        val summary: String? = try {
            val plan = model.assessor.planImport(rows, place)
            // For spots sharing a key, the later archive result wins.
            val archives = LinkedHashMap<String, Any?>()
            for (spot in plan.spots) {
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
                // New entries go before existing ones.
                settings.diary = imported + settings.diary
                // A failure here does not undo the saved import.
                runCatching { model.describeDiary() }
            }
            result.summary
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // Clears importing after success or failure.
        model._state.update { it.copy(importing = false, importMessage = summary) }
    }
}
