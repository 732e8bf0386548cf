/*
 * Launches a document picker through the given launcher with a MIME type filter chosen by bodyId.
 * bodyId 0 and 1 both accept only the wildcard type, and any other value lists JSON and plain text
 * before it.
 */
package eu.dorrolix.app.ui.plan

import androidx.activity.compose.ManagedActivityResultLauncher

/** Launches a file picker with the MIME types chosen by [bodyId]. */
class FilePickerLaunch : Function0<Any?> {
    val bodyId: Int
    val launcher: ManagedActivityResultLauncher<Array<String>, *>

    constructor(launcher: ManagedActivityResultLauncher<Array<String>, *>, bodyId: Int) {
        this.bodyId = bodyId
        this.launcher = launcher
    }

    override fun invoke(): Any? {
        when (bodyId) {
            0 -> {
                val mimeTypes = arrayOf("*/*")
                launcher.launch(mimeTypes)
            }
            1 -> {
                val mimeTypes = arrayOf("*/*")
                launcher.launch(mimeTypes)
            }
            else -> {
                // The final wildcard still lets files of other types be picked.
                val mimeTypes = arrayOf("application/json", "text/plain", "*/*")
                launcher.launch(mimeTypes)
            }
        }
        return Unit
    }
}
