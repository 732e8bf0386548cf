package eu.dorrolix.app.core

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Hält die [CoreEngine]: lädt das Skript beim ersten Aufruf und nach [reset] neu. */
class QuickJSEngine(private val context: Context) {
    private val lock = Mutex()
    private var current: CoreEngine? = null

    suspend fun engine(): CoreEngine = lock.withLock {
        current ?: CoroutineBodies(null, null, context).loadEngine().also { current = it }
    }

    suspend fun invoke(fn: String, args: String): String = engine().invoke(fn, args)

    /** Schließt die Engine; der nächste Aufruf lädt sie neu. */
    fun reset() {
        current?.close()
        current = null
    }
}
