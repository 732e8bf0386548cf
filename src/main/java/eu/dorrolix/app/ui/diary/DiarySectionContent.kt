package eu.dorrolix.app.ui.diary

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R

/**
 * Returns the body as a lambda; the arguments are captured when this is called, not read at
 * composition.
 */
internal fun diarySectionContent(
    launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    importing: Boolean,
    importDoneMessage: String?,
    importFallbackNote: String?,
): @Composable ColumnScope.() -> Unit =
    {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Muted(stringResource(R.string.import_lead))
            OutlinedButton(
                onClick = {
                    launcher.launch(
                        arrayOf(
                            "application/json",
                            "*/*",
                            "application/octet-stream",
                        ),
                    )
                },
                enabled = !importing,
                content = diaryButtonContent(importing),
            )
            if (importDoneMessage != null) {
                Text(
                    importDoneMessage,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Shown independently of the done message; both can appear together.
            if (importFallbackNote != null) {
                Small(stringResource(R.string.import_fallback_place, importFallbackNote))
            }
        }
    }
