package com.synelor.ducduc

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Magnifier
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.ui.screens.login.JsBridge
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/** The consent the first start asks for, as the app keeps it once "同意" is tapped. */
fun givePrivacyConsent() {
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("PrivateEnable", Context.MODE_PRIVATE)
        .edit().putBoolean("Enable", true).commit()
}

fun findWebView(v: View): WebView? = when (v) {
    is WebView -> v
    is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
    else -> null
}

/**
 * A text magnifier shows nothing (registered in robolectric.properties). Robolectric gives its popup window no surface,
 * so dismissing a shown one threw (NPE on Surface.destroy) inside Compose's global snapshot applier, which then stopped
 * for the rest of the JVM: every later test of the fork failed with "Compose did not get idle".
 */
@Implements(Magnifier::class)
class ShadowNoMagnifier {
    @Implementation
    fun show(sourceCenterX: Float, sourceCenterY: Float, magnifierCenterX: Float, magnifierCenterY: Float) = Unit
}

/**
 * A compose rule's effect context that runs effects on the main thread as on a device: Dispatchers.Main, minus the
 * interceptor ui-test 1.7 adds beside it (a key of its own). With that one left in, a `launch(Dispatchers.Main)` nested
 * in `launch(Dispatchers.IO)` ran on the IO thread, and Coil's `withContext(IO)` fetch ran on the main thread.
 */
class MainThreadEffects : CoroutineContext by Dispatchers.Main {
    override fun plus(context: CoroutineContext): CoroutineContext = Dispatchers.Main + context.minusKey(ContinuationInterceptor)
}

/**
 * How long one wait may take. The first test of a class also starts the app cold (class loading, JIT, the first
 * composition and the first requests to the stub), which on a slow CI machine running two test JVMs can take
 * longer than 20 s; a wait that is met returns at once, so only a failing wait is slower.
 */
const val WAIT_MS = 45_000L

/** The job tests' common waits, on the test class's compose rule. */
abstract class JobTest {
    abstract val compose: ComposeTestRule

    // Robolectric empties the main looper between tests, but Compose's AndroidUiDispatcher.Main lives as long as the JVM.
    // When a late background answer of the previous test wrote Compose state just before that, the dispatcher's posted
    // callback is dropped while its "scheduled" flag stays set: it never runs again, global state changes are never
    // applied, and the compose rule's first idle wait hangs ("Compose did not get idle"). Run the callback before the rule starts.
    @get:Rule(order = -2)
    val uiDispatcher = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val d = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
                (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(d) as Runnable).run()
                base.evaluate()
            }
        }
    }

    fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /** Waits up to [WAIT_MS] for [text]; on a timeout prints the texts on screen. */
    fun waitFor(text: String, substring: Boolean = false) = try {
        compose.waitUntil(WAIT_MS) { has(text, substring) }
    } catch (e: Throwable) {
        val roots = compose.onAllNodes(isRoot())
        println("DUMP $text:\n" + (0 until roots.fetchSemanticsNodes().size).joinToString("\n==ROOT==\n") { roots[it].printToString(100) })
        throw e
    }

    /** Waits for a condition outside the UI, letting the main looper run the app's coroutines meanwhile. */
    fun until(condition: () -> Boolean) =
        compose.waitUntil(WAIT_MS) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * On the own profile, taps its coin count (the task center entry). The count is the one the app fetched at start
     * (MainScreen; a failed fetch leaves 0 until the task center fetches it again), so the entry is found as the
     * topmost tappable number rather than by its value.
     */
    fun tapCoinCount() {
        waitFor("编辑资料")
        compose.waitUntil(WAIT_MS) { !has("推荐") } // the home page (its own coin count too) has faded out
        val numbers = compose.onAllNodes(hasClickAction() and SemanticsMatcher("a number") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.let { it.isNotEmpty() && it.all(Char::isDigit) } == true })
        val laidOut = numbers.fetchSemanticsNodes().withIndex().filter { !it.value.boundsInRoot.isEmpty } // not the list's unplaced items
        numbers[laidOut.minBy { it.value.boundsInRoot.top }.index].performSemanticsAction(SemanticsActions.OnClick)
    }

    /** The captcha page's answer: the WebView the app shows calls the "jb" bridge's setData, as the page's JS does. */
    fun solveCaptcha(scenario: ActivityScenario<MainActivity>) {
        var bridge: JsBridge? = null
        until {
            scenario.onActivity { a -> bridge = findWebView(a.window.decorView)?.let { shadowOf(it).getJavascriptInterface("jb") as? JsBridge } }
            bridge != null
        }
        bridge!!.setData("""{"ret":0,"ticket":"t-1","randstr":"r-1"}""")
    }

    /** The address that the in-app web page loads. */
    fun loadedUrl(scenario: ActivityScenario<MainActivity>): String? {
        var url: String? = null
        compose.waitUntil(WAIT_MS) {
            scenario.onActivity { a -> url = findWebView(a.window.decorView)?.let { shadowOf(it).lastLoadedUrl } }
            url != null
        }
        return url
    }
}
