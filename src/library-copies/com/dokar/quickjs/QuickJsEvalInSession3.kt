/*
 * Two suspend callables: one drops a finished evaluation from the session and active-result maps
 * and then frees its native result, while the other runs a block exclusively under a MutatorMutex
 * with a priority.
 */
package com.dokar.quickjs

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

internal class QuickJsEvalInSession3(
    @JvmField val `$js`: QuickJs,
    @JvmField val `$session`: QuickJs.EvaluationSession,
    @JvmField val `$evaluation`: QuickJs.EvaluationState,
    @JvmField val `$handle`: Long,
) {
    suspend operator fun invoke() {
        // Bookkeeping is cleared under jobsMutex first, so the handle is no longer tracked by the
        // time jsMutex is taken to free it.
        `$js`.jobsMutex.withLock {
            `$session`.evaluations.remove(`$evaluation`.promiseId)
            `$js`.activeEvaluateResults.remove(`$handle`)
        }
        `$js`.jsMutex.withLock {
            // Once the engine is closed, the result is not released here.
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
        // The scope must carry a Job, or the non-null assertion throws.
        val mutator = MutatorMutex.Mutator(priority, scope.coroutineContext[Job]!!)
        // Registers this mutator, by its priority, before waiting on the lock.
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
