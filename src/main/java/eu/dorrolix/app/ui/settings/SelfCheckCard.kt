/*
 * Runs the core engine's bundled reference cases when the user asks and shows a per-case report.
 * The card keeps two remembered states. The running flag disables the button, and the output text
 * holds the report. runSelfCheck sets running, launches the work in the card's coroutine scope,
 * and replaces the output with one line per case plus a summary. Its finally block clears running
 * again.
 */
package eu.dorrolix.app.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.dorrolix.app.R
import eu.dorrolix.app.core.QuickJSEngine
import eu.dorrolix.app.core.ReferenceCheck
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Engine self-check: runs the reference cases shipped with the core through [checker]'s engine. */
@Composable
fun SelfCheckCard(checker: QuickJSEngine) {
    // This scope is tied to the card's composition, so a check still in progress is cancelled when
    // the card leaves the screen.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Stays true from the tap until the coroutine ends, even on an exception, so a second
    // overlapping run cannot start.
    val running = remember { mutableStateOf(false) }
    // Empty before the first run, so nothing is shown below the button.
    val output = remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.settings_selfcheck_text))
        OutlinedButton(
            onClick = { runSelfCheck(scope, running, output, context, checker) },
            enabled = !running.value,
        ) {
            Text(stringResource(R.string.settings_selfcheck))
        }
        // Output is shown only when non-empty. SelectionContainer lets the user select
        // and copy it.
        if (output.value.length > 0) {
            SelectionContainer {
                Text(output.value)
            }
        }
    }
}

/**
 * Runs every case in the assets' core/reference/forecast through [ReferenceCheck.run] and writes
 * one line per case (match and time), then a summary line.
 */
internal fun runSelfCheck(
    scope: CoroutineScope,
    running: MutableState<Boolean>,
    output: MutableState<String>,
    context: Context,
    checker: QuickJSEngine,
) {
    running.value = true
    scope.launch {
        try {
            // A null listing becomes zero cases, and the output is then only the summary for 0 of
            // 0. The ids are sorted, so the report order is stable. For example, "b.json" and
            // "a.json" run as "a", then "b".
            val ids = context.assets.list("core/reference/forecast").orEmpty().map { it.removeSuffix(".json") }.sorted()
            val results = ids.map { ReferenceCheck.run(context, checker.engine(), it) }
            // If any case throws, the output keeps its old text. Locale.ROOT keeps the decimal
            // point on every device locale, so 12.34 ms prints as "12.3 ms". With three cases and
            // two matches, the result is three case lines followed by the summary built from 2 and
            // 3.
            output.value = (results.map { r ->
                val time = String.format(Locale.ROOT, "%.1f ms", r.millis)
                // A mismatch line carries the case's error text, or nothing when the error is
                // null.
                if (r.matches) context.getString(R.string.selfcheck_match, r.id, time)
                else context.getString(R.string.selfcheck_mismatch, r.id, time, r.error.orEmpty())
            } + context.getString(R.string.selfcheck_summary, results.count { it.matches }, results.size)).joinToString("\n")
        } finally {
            running.value = false
        }
    }
}
