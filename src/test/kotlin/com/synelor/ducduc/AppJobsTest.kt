/*
 * Launches MainActivity under Robolectric against the stub server, signed in as u1. One test
 * checks that the privacy consent dialog is answered once and its answer saved to shared
 * preferences. The other checks that the bottom tabs move to the message center and back to the
 * home feed.
 */
package com.synelor.ducduc

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.ui.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bottom tabs and the privacy consent gate. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest : JobTest() {
    @get:Rule
    override val compose = createEmptyComposeRule()

    @Before
    fun server() {
        StubServer.start()
        // Setup does not call givePrivacyConsent, so the first launch finds no Enable key and the
        // consent dialog appears.
        StubServer.loginAs("u1")
    }

    @Test
    fun consentIsAskedOnceAndKept() {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("PrivateEnable", Context.MODE_PRIVATE)
        // The key must be absent before the launch; otherwise the dialog would never show and the
        // test would prove nothing.
        assertFalse(prefs.contains("Enable"))
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("同意")
            compose.onNodeWithText("同意").performClick()
            compose.waitForIdle()
            assertTrue(prefs.contains("Enable"))
            // The refuse button has left the tree, which shows the consent dialog closed after
            // agreeing.
            assertFalse(has("不同意"))
        }
    }

    @Test
    fun bottomTabsOpenTheMessageCenterAndGoBackHome() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("消息")
            compose.onNodeWithText("消息").performClick()
            waitFor("系统消息")
            compose.onNodeWithText("首页").performClick()
            waitFor("推荐")
        }
    }
}
