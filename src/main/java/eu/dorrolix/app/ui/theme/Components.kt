/*
 * Shared Compose building blocks for the screens: a small label, cards and titled sections,
 * key/value and label/text rows, a number field with step buttons, a dropdown picker, a segmented
 * choice and a score ring. Apart from the dropdown's open flag, none of them holds state: values
 * come in as parameters and changes go out through callbacks, so the caller keeps the value and
 * passes the new one back in. SwSection builds on SwCard, and SwNumberField leaves its arithmetic
 * to stepped.
 */
package eu.dorrolix.app.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import eu.dorrolix.app.core.Choice

/** Small eyebrow label above a heading or a control. */
@Composable
fun MicroLabel(text: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified) = Text(
    text, modifier, color = color.takeOrElse { MaterialTheme.colorScheme.onSurfaceVariant },
    style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp,
)

/** Card with a column inside; content that pads itself passes contentPadding = 0.dp. */
@Composable
fun SwCard(modifier: Modifier = Modifier, contentPadding: Dp = 16.dp, content: @Composable ColumnScope.() -> Unit) =
    Card(modifier) {
        Column(Modifier.padding(contentPadding), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }

/** Card with a title and an optional summary line above its content. */
@Composable
fun SwSection(title: String, modifier: Modifier = Modifier, summary: String? = null, content: @Composable ColumnScope.() -> Unit) =
    SwCard(modifier) {
        // The heading semantics mark the title as a heading, so accessibility services can jump
        // from one section title to the next.
        Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)
        // A null summary adds nothing, but an empty string still adds an empty Text and its 8 dp
        // gap.
        if (summary != null) Text(summary, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        content()
    }

/** A key line over a value line, with an optional action button at the end. */
@Composable
fun SwKeyValue(
    key: String,
    value: String,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
    onAction: () -> Unit = {},
) = Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    // weight(1f) gives the text column all the width the button does not take, which pushes the
    // button to the end of the row.
    Column(Modifier.weight(1f)) {
        Text(key, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
    // Without an action, no button is drawn and onAction is never called.
    if (action != null) TextButton(onClick = onAction) { action() }
}

/** A small label over its text. */
@Composable
fun SwLabeledText(label: String, text: String, modifier: Modifier = Modifier) = Column(modifier) {
    Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    Text(text, style = MaterialTheme.typography.bodyMedium)
}

/** Number text field; with a step it gets − and + buttons that add -step / +step to the typed value. */
@Composable
fun SwNumberField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    unit: String? = null,
    step: Double? = null,
    keyboard: KeyboardType = KeyboardType.Number,
) = Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    // The field takes the remaining width so the step buttons keep their natural size; the
    // keyboard type only picks the soft keyboard and does not filter what is typed.
    OutlinedTextField(
        value, onValueChange, Modifier.weight(1f),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        suffix = unit?.let { { Text(it) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
    )
    if (step != null) {
        // Both buttons report through onValueChange, the same as typing, so the caller decides
        // whether to take the new text.
        TextButton(onClick = { onValueChange(stepped(value, -step)) }) { Text("−") }
        TextButton(onClick = { onValueChange(stepped(value, step)) }) { Text("+") }
    }
}

// A comma counts as the decimal point; empty or unreadable text steps from 0. Rounded to 2 decimals.
private fun stepped(text: String, by: Double): String {
    // Rounding to hundredths hides floating-point noise: "0,1" plus 0.2 is 0.30000000000000004,
    // times 100 that rounds to 30, so the result is 0.3.
    val v = Math.round(((text.replace(',', '.').toDoubleOrNull() ?: 0.0) + by) * 100) / 100.0
    // A whole result drops its fraction, so "2.5" stepped by 0.5 gives "3", not "3.0". Also -1.0 %
    // 1.0 is -0.0, which equals 0.0, so empty text stepped by -1 gives "-1".
    return if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
}

/**
 * Read-only field that opens a menu of [options] and reports the picked id. It shows the label of
 * [selected], else [selected] itself, else [placeholder]. [actionLabel] adds a last menu entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SwDropdown(
    label: String,
    options: List<Choice>,
    selected: String,
    placeholder: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
) {
    var open by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(open, { open = it }, modifier) {
        // Shows the matching option's label. If no option matches, it shows the raw selected id,
        // so an unknown id stays visible. If selected is empty, it shows the placeholder.
        // onValueChange does nothing because the field is read-only.
        OutlinedTextField(
            options.firstOrNull { it.id == selected }?.label ?: selected.ifEmpty { placeholder }, {},
            Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(open) },
            singleLine = true,
        )
        ExposedDropdownMenu(open, { open = false }) {
            // Each entry closes the menu before it reports its id, so onSelect runs with the menu
            // already closed.
            options.forEach { DropdownMenuItem({ Text(it.label) }, { open = false; onSelect(it.id) }) }
            if (actionLabel != null) {
                HorizontalDivider()
                DropdownMenuItem({ Text(actionLabel) }, { open = false; onAction() })
            }
        }
    }
}

/** Segmented single choice; reports the picked index. */
@Composable
fun SegmentSwitch(options: List<String>, selected: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) =
    SingleChoiceSegmentedButtonRow(modifier) {
        // itemShape(i, options.size) rounds only the outer ends of the first and last segments; an
        // index outside the options marks no segment.
        options.forEachIndexed { i, text ->
            SegmentedButton(i == selected, { onSelect(i) }, SegmentedButtonDefaults.itemShape(i, options.size)) {
                Text(text, maxLines = 1)
            }
        }
    }

/** Ring filled to score/100 in [color], the score in its middle. */
@Composable
fun ScoreGauge(score: Int, color: Color, modifier: Modifier = Modifier, size: Dp = 56.dp) =
    Box(modifier.size(size), contentAlignment = Alignment.Center) {
        val track = MaterialTheme.colorScheme.surfaceVariant
        // Inside the Canvas, this.size is the draw area in pixels, not the size parameter in dp.
        Canvas(Modifier.size(size)) {
            // The stroke is a tenth of the shorter side, so a 56 dp gauge draws a 5.6 dp ring.
            val stroke = Stroke(width = this.size.minDimension * 0.1f, cap = StrokeCap.Round)
            // The arc's bounds are inset by half the stroke on each side, so the outer edge of the
            // stroke stays inside the canvas and is not clipped.
            val inset = stroke.width / 2
            val arcSize = Size(this.size.width - stroke.width, this.size.height - stroke.width)
            val topLeft = Offset(inset, inset)
            drawArc(track, 0f, 360f, false, topLeft, arcSize, style = stroke)
            // The arc starts at -90°, the top, and sweeps clockwise over the track. The score is
            // clamped to 0..100, so 75 sweeps 270° and 130 draws a full ring.
            drawArc(color, -90f, 360f * score.coerceIn(0, 100) / 100f, false, topLeft, arcSize, style = stroke)
        }
        // The number scales with the gauge: 0.3 of a 56 dp gauge is 16.8 sp.
        Text(score.toString(), fontFamily = Manrope, fontWeight = FontWeight.Bold, fontSize = (size.value * 0.3f).sp)
    }
