/*
 * Checks the start-up state: the game page is loaded from the app assets, every listed bridge
 * namespace is registered, and the splash image stays visible until the page closes it.
 */
package com.dordalix.bubbleshooterpro

import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {
    @Test
    fun startsWithTheGamePageTheBridgesAndTheSplashThatThePageCloses() {
        launch()
        assertEquals("file:///android_asset/game/index.html", shadowOf(webView).lastLoadedUrl)
        for (namespace in listOf("Main", "Ad", "Data", "Purchase", "Services", "Tournaments", "Context", "Notifications", "Tracking"))
            // A "No method" reply, rather than a missing-namespace error, proves the namespace has
            // an object.
            assertTrue(namespace, call("$namespace.noSuchMethod").getString("data").startsWith("No method"))
        val splash = activity.findViewById<ImageView>(R.id.gameSplashScreen)
        assertEquals(View.VISIBLE, splash.visibility)
        assertNotNull(splash.drawable)

        // closeSplashScreen completes with no value.
        assertEquals(null, callAsync("Main.closeSplashScreen"))
        assertEquals(View.GONE, splash.visibility)
    }
}
