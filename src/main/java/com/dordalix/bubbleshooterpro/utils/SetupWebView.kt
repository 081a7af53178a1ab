/*
 * Wires the game's web view to native services and loads the game. setupWebView builds the
 * Facebook login and tournament managers. It passes them, along with the shared Tracking, to nine
 * bridge objects and registers each bridge under a JavaScript name. It then sets the file-access
 * and viewport options, routes console messages to the log, and loads the bundled game only on a
 * fresh start. Last, it initialises AdjustHelper with the configured web view. testAdMobMediation
 * applies test device IDs and opens the ad inspector.
 */
package com.dordalix.bubbleshooterpro.utils

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.facebook.login.widget.LoginButton
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.dordalix.bubbleshooterpro.R
import com.dordalix.bubbleshooterpro.bridges.AdBridge
import com.dordalix.bubbleshooterpro.bridges.ContextBridge
import com.dordalix.bubbleshooterpro.bridges.DataBridge
import com.dordalix.bubbleshooterpro.bridges.MainBridge
import com.dordalix.bubbleshooterpro.bridges.NotificationBridge
import com.dordalix.bubbleshooterpro.bridges.PurchaseBridge
import com.dordalix.bubbleshooterpro.bridges.ServicesBridge
import com.dordalix.bubbleshooterpro.bridges.TournamentBridge
import com.dordalix.bubbleshooterpro.dsbridge.DWebView
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.facebook.FacebookServices
import com.dordalix.bubbleshooterpro.services.facebook.FacebookTournaments
import com.dordalix.bubbleshooterpro.tracking.AdjustHelper
import com.dordalix.bubbleshooterpro.tracking.TrackingBridge
import com.dordalix.wrapper.config.Config
import java.util.Arrays

fun setupWebView(
    activity: Activity,
    application: Application,
    webView: DWebView,
    tracking: Tracking,
    savedInstanceState: Bundle?
): DWebView {

    // Web contents debugging is switched on only when the app's flags carry FLAG_DEBUGGABLE.
    DWebView.setWebContentsDebuggingEnabled(activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

    //FACEBOOK SERVICES BRIDGES
    val facebookLoginButton: LoginButton = activity.findViewById(R.id.login_button)
    // Both manager instances are handed to ServicesBridge and to TournamentBridge, so the two
    // bridges work with the same objects.
    val facebookServicesManager = FacebookServices(facebookLoginButton, tracking)
    val facebookTournamentsManager = FacebookTournaments(activity, tracking)

    //JS Bridges
    val mainBridge =
        MainBridge(activity, R.id.gameSplashScreen)
    val adBridge = AdBridge(activity, tracking, webView)
    val dataBridge = DataBridge(activity)
    val purchaseBridge = PurchaseBridge(activity)
    val servicesBridge = ServicesBridge(
        activity,
        facebookServicesManager,
        facebookTournamentsManager,
        tracking
    )
    val tournamentBridge = TournamentBridge(
        activity,
        facebookServicesManager,
        facebookTournamentsManager
    )
    val contextBridge = ContextBridge(activity, tracking)
    val notificationsBridge = NotificationBridge(activity, tracking)
    val trackingBridge = TrackingBridge(activity, tracking)

    //JS Bridges
    webView.apply {
        // Each bridge is registered under a string name. Changing a name changes how the page's
        // scripts must address that bridge.
        addJavascriptObject(mainBridge, "Main")
        addJavascriptObject(adBridge, "Ad")
        addJavascriptObject(dataBridge, "Data")
        addJavascriptObject(purchaseBridge, "Purchase")
        addJavascriptObject(servicesBridge, "Services")
        addJavascriptObject(tournamentBridge, "Tournaments")
        addJavascriptObject(contextBridge, "Context")
        addJavascriptObject(notificationsBridge, "Notifications")
        addJavascriptObject(trackingBridge, "Tracking")
        settings.apply {
            allowFileAccessFromFileURLs = true;
            allowUniversalAccessFromFileURLs = true;

            // Together with useWideViewPort, this makes the page use its declared viewport and
            // start zoomed out to fit the screen width.
            loadWithOverviewMode = true
            useWideViewPort = true
        }
    }

    webView.webChromeClient = object : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // A null console message is logged as an empty string. The call to super keeps the
            // default return value.
            val msg = consoleMessage?.message() ?: ""

            Log.d("WebViewConsole", msg)
            return super.onConsoleMessage(consoleMessage)
        }
    }

    // Only a fresh start, with no saved state, loads Config.GAME_PATH. A recreated activity still
    // gets the bridges and settings, but this code does not load the page for it.
    if (savedInstanceState == null) {
        // Load the bundled game html
        loadURL(webView, Config.GAME_PATH)
    }

    // Requesting focus lets the web view receive key input straight away.
    webView.requestFocus()

    // AdjustHelper is initialised last, after all bridges and settings are in place on the web
    // view it receives.
    AdjustHelper().getInstance().init(activity, application, webView)

    return webView
}

private fun testAdMobMediation(activity : Activity)
{
    // Devices with these IDs get test ads once the configuration is applied through MobileAds.
    val testDeviceIds = Arrays.asList(
        "815A1C6A61DE78A66014E9DF2D8A9229", "1A71B6A2A6211F552F422CD1647744BB")
    val configuration = RequestConfiguration.Builder()
        .setTestDeviceIds(testDeviceIds)
        .build()
    MobileAds.setRequestConfiguration(configuration)

    // The callback only logs the error, which is null when the inspector closes without a problem.
    MobileAds.openAdInspector(activity) { error: AdInspectorError? ->
        Log.d("testAdMobMediation", "error ${error}")
    }
}
