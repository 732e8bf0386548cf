package eu.dorrolix.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test access to what a Compose activity shows, through its semantics tree. */
object Screen {
    private fun roots(view: View): List<ViewRootForTest> =
        (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    fun nodes(activity: Activity): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return roots(activity.window.decorView).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    fun texts(activity: Activity): List<String> =
        nodes(activity).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Runs the main looper until [done] holds, or fails after [seconds]. */
    fun waitFor(activity: Activity, seconds: Long = 30, done: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val texts = texts(activity)
            if (done(texts)) return texts
            if (System.currentTimeMillis() > end) fail("not shown in time; texts: $texts")
            Thread.sleep(50)
        }
    }

    /** Clicks the node whose merged text or content description equals [label]. */
    fun click(activity: Activity, label: String) {
        val node = nodes(activity).firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                (allTexts(n).contains(label) || n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label))
        } ?: fail("no clickable '$label' in ${texts(activity)}").let { return }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [text] into the text field whose label or text contains [label]. */
    fun type(activity: Activity, label: String, text: String) {
        val node = nodes(activity).firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null && allTexts(n).contains(label)
        } ?: fail("no text field '$label' in ${texts(activity)}").let { return }
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun allTexts(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { allTexts(it) }
}
