package com.synelor.ducduc

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.ui.screens.login.JsBridge
import org.robolectric.Shadows.shadowOf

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

/** The job tests' common waits, on the test class's compose rule. */
abstract class JobTest {
    abstract val compose: ComposeTestRule

    fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /** Waits up to 20 s for [text]; on a timeout prints the texts on screen. */
    fun waitFor(text: String, substring: Boolean = false) = try {
        compose.waitUntil(20_000) { has(text, substring) }
    } catch (e: Throwable) {
        val roots = compose.onAllNodes(isRoot())
        println("DUMP $text:\n" + (0 until roots.fetchSemanticsNodes().size).joinToString("\n==ROOT==\n") { roots[it].printToString(100) })
        throw e
    }

    /** Waits for a condition outside the UI, letting the main looper run the app's coroutines meanwhile. */
    fun until(condition: () -> Boolean) =
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** The captcha page's answer: the WebView the app shows calls the "jb" bridge's setData, as the page's JS does. */
    fun solveCaptcha(scenario: ActivityScenario<MainActivity>) {
        var bridge: JsBridge? = null
        until {
            scenario.onActivity { a -> bridge = findWebView(a.window.decorView)?.let { shadowOf(it).getJavascriptInterface("jb") as? JsBridge } }
            bridge != null
        }
        bridge!!.setData("""{"ret":0,"ticket":"t-1","randstr":"r-1"}""")
    }
}
