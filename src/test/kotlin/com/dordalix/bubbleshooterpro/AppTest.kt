/*
 * Base class for the Robolectric tests. launch builds MainActivity through its start-up lifecycle,
 * and online fakes an internet-capable network. call and callAsync reach the DWebView registered
 * as "_dsbridge" with the same JSON the page would send. Asynchronous answers are read back from
 * the last script the web view evaluated, and waitFor runs the main looper until a condition
 * holds.
 */
package com.dordalix.bubbleshooterpro

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.dordalix.bubbleshooterpro.dsbridge.DWebView
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Launches MainActivity as Robolectric hosts it and talks to it the way the page does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity get() = controller.get()
    val webView: DWebView get() = activity.findViewById(R.id.webview)
    /**
     * Numbers the callback stubs cb1, cb2 and so on within one test, so each callAsync waits for
     * its own answer.
     */
    private var callbacks = 0

    fun launch(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)): MainActivity {
        // setup() runs create, start and resume, so the activity's onCreate and onResume work has
        // begun when launch returns.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return activity
    }

    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network the internet capability; tests call this before requests that
        // need a connection.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    private val bridge get() = shadowOf(webView).getJavascriptInterface("_dsbridge") as DWebView

    /** A synchronous call: the page gets {"code":0,"data":...}. */
    fun call(method: String, data: Any? = null) = JSONObject(bridge.call(method, JSONObject().put("data", data ?: JSONObject.NULL).toString()))

    /** An asynchronous call: the last value the page's callback received, once it has one. */
    fun callAsync(method: String, data: Any? = null): Any? {
        val stub = "cb${++callbacks}"
        bridge.call(method, JSONObject().put("data", data ?: JSONObject.NULL).put("_dscbstub", stub).toString())
        // Only the last evaluated script is checked, so the wait ends on the first progress or
        // complete answer for this stub.
        waitFor { shadowOf(webView).lastEvaluatedJavascript?.startsWith("window.$stub(") == true }
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The script reads window.<stub>(<json>.data). For stub "cb1" the JSON starts after
        // "window.cb1(" (3 + 8 = 11 characters) and ends before the 6-character ".data)".
        return JSONObject(script.substring(stub.length + 8, script.length - 6)).opt("data")
    }

    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Each round runs 50 ms of main-looper work, where the bridge's posted scripts
            // execute, then sleeps 20 ms so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }
}
