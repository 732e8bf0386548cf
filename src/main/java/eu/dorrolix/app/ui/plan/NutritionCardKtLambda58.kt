package eu.dorrolix.app.ui.plan

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import eu.dorrolix.app.R

class NutritionCardKtLambda58 : (Any?, Any?) -> Any? {
    private val classId: Int
    /**
     * With classId 0, items holds metric triples; with classId 1, it holds stop-reason keys as
     * strings.
     */
    private val items: ArrayList<*>

    constructor(changed: Int, items: ArrayList<*>) {
        classId = 0
        this.items = items
    }

    constructor(items: ArrayList<*>) {
        classId = 1
        this.items = items
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(n: Any?, m: Any?): Any? {
        val c = n as ComposerImpl
        when (classId) {
            // Items go to MetricGrid through an unchecked cast as String, ImageVector, String
            // triples, so any other element type fails later, not here.
            0 -> MetricGrid(
                items as List<Triple<String, ImageVector, String>>,
                c, Updater.updateChangedFlags(1))
            else -> {
                val changed = m as Int
                // The whole list is skipped when the parent reports unchanged inputs and does not
                // force execution.
                if (c.shouldExecute(changed and 1, changed and 3 != 2)) {
                    // The heading is drawn once, above all reasons, in SemiBold bodyMedium.
                    val title = RectKt.stringResource(R.string.verdict_stop_title, c)
                    val titleStyle = (c.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
                    TextKt.Text_Nvy7gAk(
                        title, null, 0L, 0L, FontWeight.SemiBold, null, 0L, null, null, 0L, 0, false, 0,
                        0, titleStyle, c, 1572864, 0, 131006)
                    // unknown stop reasons are shown by their key
                    for (item in items) {
                        val key = item as String
                        // Each known key wraps its resource lookup in its own replace group. This
                        // keeps composer groups balanced when an entry changes between keys.
                        val text = when (key) {
                            "gewitter" -> {
                                c.startReplaceGroup(1448017002)
                                val s = RectKt.stringResource(R.string.stop_gewitter, c)
                                c.end(false)
                                s
                            }
                            "orkanboeen" -> {
                                c.startReplaceGroup(1448020844)
                                val s = RectKt.stringResource(R.string.stop_orkanboeen, c)
                                c.end(false)
                                s
                            }
                            "sturm" -> {
                                c.startReplaceGroup(1448022631)
                                val s = RectKt.stringResource(R.string.stop_sturm, c)
                                c.end(false)
                                s
                            }
                            "starkregen" -> {
                                c.startReplaceGroup(1448024428)
                                val s = RectKt.stringResource(R.string.stop_starkregen, c)
                                c.end(false)
                                s
                            }
                            "konvektion" -> {
                                c.startReplaceGroup(1448018892)
                                val s = RectKt.stringResource(R.string.stop_konvektion, c)
                                c.end(false)
                                s
                            }
                            "gefrierender-regen" -> {
                                c.startReplaceGroup(1448026644)
                                val s = RectKt.stringResource(R.string.stop_gefrierender_regen, c)
                                c.end(false)
                                s
                            }
                            "kaelte-extrem" -> {
                                c.startReplaceGroup(1448031087)
                                val s = RectKt.stringResource(R.string.stop_kaelte_extrem, c)
                                c.end(false)
                                s
                            }
                            "hitze-schwarz" -> {
                                c.startReplaceGroup(1448028943)
                                val s = RectKt.stringResource(R.string.stop_hitze_schwarz, c)
                                c.end(false)
                                s
                            }
                            else -> {
                                // The fallback still opens and closes a group, so every branch
                                // leaves the composer in the same state.
                                c.startReplaceGroup(1448032840)
                                c.end(false)
                                key
                            }
                        }
                        // Reason lines use bodyMedium in onSurfaceVariant, which sets them apart
                        // from the heading.
                        val style = (c.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
                        TextKt.Text_Nvy7gAk(
                            text, null,
                            (c.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                            null, null, 0L, null, null, 0L, 0, false, 0, 0, style, c, 0, 0, 131066)
                    }
                } else {
                    // Nothing is recomposed here, and the previously emitted content is kept.
                    c.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
