/*
 * Builds the consent card: a padded column with a heading, three explanatory texts, a full-width
 * accept button and a small storage note, in that order. ConsentGate puts this content inside
 * SwCard with zero content padding, so the column's own 20 dp padding is the inset applied here.
 * MinHeightMeasure is a separate measure policy. On every pass it reads its lambda, turns the
 * result into pixels, clamps it to the incoming constraints, and measures the child with that
 * value as the minimum height.
 */
package eu.dorrolix.app.ui.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp

import eu.dorrolix.app.R
import eu.dorrolix.app.ui.theme.SwCard

/**
 * The accept button calls the stored callback directly, so the caller decides what accepting
 * consent does.
 */
class ConsentCardContent(private val onRequestConsent: () -> Unit) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.consent_title),
                modifier = Modifier.semantics { heading() },
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                stringResource(R.string.consent_what),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                stringResource(R.string.consent_responsibility),
                fontWeight = FontWeight.Medium,
            )
            Text(
                stringResource(R.string.consent_perception),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The button fills the column's width, so it spans the card minus the 20 dp padding on
            // each side.
            Button(onClick = onRequestConsent, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.consent_accept))
            }
            Text(
                stringResource(R.string.consent_storage),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** The consent card: what the app does, whose responsibility it is, and the accept button. */
@Composable
fun ConsentGate(onRequestConsent: () -> Unit, modifier: Modifier = Modifier) =
    SwCard(modifier, contentPadding = 0.dp) { with(ConsentCardContent(onRequestConsent)) { invoke() } }

/** Measures the content with at least the height that [minHeight] returns on each pass. */
class MinHeightMeasure(private val minHeight: () -> Dp) : (MeasureScope, Measurable, Constraints) -> MeasureResult {
    /**
     * Example at density 2: minHeight returns 48.dp, giving 96 px. If maxHeight is 80,
     * constrainHeight gives 80. Dp.Unspecified maps to 0, which clamps up to the incoming
     * minHeight. The new minimum therefore never falls outside the original range.
     */
    override fun invoke(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
        val height = minHeight()
        val minHeightPx = constraints.constrainHeight(if (height != Dp.Unspecified) with(scope) { height.roundToPx() } else 0)
        val placeable = measurable.measure(constraints.copy(minHeight = minHeightPx))
        // The layout takes the child's measured size and places it at the top-left corner with no
        // offset.
        return scope.layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }
}
