package eu.dorrolix.app.core

import com.dokar.quickjs.QuickJs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Runs calls into the DorrolixCore script on a QuickJs runtime.
 */
class CoreEngine(val quickJs: QuickJs) : AutoCloseable {

    /**
     * Calls run on this dispatcher never overlap, since it runs one task at a time.
     */
    companion object {
        /** Dispatcher that runs at most one task at a time. */
        @JvmField
        val dispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1)
    }

    override fun close() = quickJs.close()

    /** Evaluates `DorrolixCore.invoke(method, payload)` and returns its string result. */
    suspend fun invoke(method: String, payload: String): String {
        // JSONObject.quote turns each argument into an escaped string literal, so quotes or
        // newlines in it cannot break the script.
        val script = "DorrolixCore.invoke(${JSONObject.quote(method)}, ${JSONObject.quote(payload)})"
        return quickJs.evaluate(script)
    }
}
