/*
 * Checks how Assessor handles failures of the QuickJSEngine it is given, using the identity of
 * engine() to tell whether a reset happened. An error reply from the script becomes CoreException
 * and leaves the same engine instance in place. A call that throws inside the script causes one
 * reset, and the call is retried on the new instance. When loading fails again on that retry,
 * Assessor gives up with EngineCrashedException.
 */
package eu.dorrolix.app.core

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine layer of [Assessor]: error envelope, one reset and retry, then the crash. */
@RunWith(RobolectricTestRunner::class)
class EngineRecoveryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun errorReplyBecomesCoreExceptionWithoutReset() = runBlocking {
        val engine = QuickJSEngine(context)
        val first = engine.engine()
        try {
            Assessor(engine).call("gibtEsNicht", JSONArray())
            fail("CoreException expected")
        } catch (e: CoreException) {
            assertTrue(e.message!!.isNotBlank())
        }
        // Reference identity, not equality, proves the engine instance was kept.
        assertTrue("no reset for an error reply", first === engine.engine())
    }

    @Test
    fun failedCallResetsTheEngineOnceAndRetries() = runBlocking {
        val engine = QuickJSEngine(context)
        val broken = engine.engine()
        // Replacing the global DorrolixCore with an invoke that always throws makes the next call
        // fail inside the script instead of returning an error reply.
        broken.quickJs.evaluate<Any?>("globalThis.DorrolixCore = { invoke() { throw new Error('kaputt') } }; 0")
        // The retry runs on a freshly loaded script, so the unknown method ends as a plain error reply.
        try {
            Assessor(engine).call("gibtEsNicht", JSONArray())
            fail("CoreException expected")
        } catch (e: CoreException) {
        }
        // A different instance after the call proves the engine was reset.
        assertTrue(broken !== engine.engine())
    }

    @Test
    fun secondFailureEndsInEngineCrashed() = runBlocking {
        var loads = 0
        // Every asset access is counted and throws, so loading can never succeed.
        // getApplicationContext returns the wrapper itself, so a lookup through the application
        // context lands on the same throwing assets.
        val noAssets = object : ContextWrapper(context) {
            override fun getApplicationContext(): Context = this
            override fun getAssets(): AssetManager {
                loads++
                throw IllegalStateException("keine Assets")
            }
        }
        try {
            Assessor(QuickJSEngine(noAssets)).call("labels", JSONArray())
            fail("EngineCrashedException expected")
        } catch (e: EngineCrashedException) {
        }
        // Two loads are the first attempt and the single retry, and a third would mean a second
        // reset.
        assertEquals(2, loads)
    }
}
