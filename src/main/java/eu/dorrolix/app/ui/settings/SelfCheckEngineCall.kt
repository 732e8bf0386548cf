/*
 * Calls the core engine with the stored args: assessDay when limit is 0, and assessDayCompact for
 * any other limit.
 */
package eu.dorrolix.app.ui.settings

import eu.dorrolix.app.core.CoreEngine

class SelfCheckEngineCall(private val engine: CoreEngine, private val args: String, private val limit: Int) {
  public final suspend fun invoke() {
      when (this.limit) {
    0 -> engine.invoke("assessDay", args)
    else -> engine.invoke("assessDayCompact", args)
  }
  }
}
