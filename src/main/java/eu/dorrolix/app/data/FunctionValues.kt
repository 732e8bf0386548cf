/*
 * Top-level function values that read a single field from a place, export file set or time
 * profile, mark nodes as headings, step an index, or return numbers unchanged; each lambda is
 * created once and can be passed wherever that function type is expected.
 */
package eu.dorrolix.app.data

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import eu.dorrolix.app.core.ExportFiles
import eu.dorrolix.app.core.TimeProfile

/** Markiert einen Knoten als Überschrift. */
internal val headingSemantics: SemanticsPropertyReceiver.() -> Unit = { heading() }

/** Semantik ohne zusätzliche Eigenschaften. */
internal val emptySemantics: SemanticsPropertyReceiver.() -> Unit = {}

internal val placeId = { place: Place -> place.id }

internal val exportCsv = { files: ExportFiles -> files.csv }

internal val exportJson = { files: ExportFiles -> files.json }

internal val exportLog = { files: ExportFiles -> files.log }

internal val timeProfileName = { profile: TimeProfile -> profile.name }

/**
 * Returns its argument unchanged, so 5 yields 5.
 */
internal val intIdentity = { value: Int -> value }

/** Nächster Index. */
internal val nextIndex = { value: Int -> value + 1 }

/**
 * Returns its argument unchanged, so 2.5 yields 2.5.
 */
internal val doubleIdentity = { value: Double -> value }
