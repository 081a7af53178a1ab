/*
 * Checks the answers the page asks for at start-up and the tracking paths behind them. These cover
 * a persistent device id, the locale and URL opening, server time before and after an NTP sync,
 * and the EU decision. They also cover stored game data, Adjust attribution reaching the page and
 * storage, and events logged to Firebase and Adjust along with their file store. The NTP test runs
 * its own loopback server on a thread and holds its reply on a latch, so the time can be read both
 * before and after the sync.
 */
package com.dordalix.bubbleshooterpro

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.adjust.sdk.AdjustAttribution
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.data.TrackingDataHelper
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.tracking.AdjustAttributionData
import com.dordalix.bubbleshooterpro.tracking.AdjustAttributionHelper
import com.dordalix.bubbleshooterpro.tracking.AdjustHelper
import org.apache.commons.net.ntp.NtpV3Impl
import org.apache.commons.net.ntp.NtpV3Packet
import org.apache.commons.net.ntp.TimeStamp
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlin.math.abs

/** What the page asks at start-up. */
class StartupCallsTest : AppTest() {
    @Test
    fun deviceIdIsMadeOnceAndKept() {
        launch()
        val id = call("Main.getDeviceId").getString("data")
        // The id is 36 characters long and stays the same on every later call.
        assertEquals(36, id.length)
        assertEquals(id, call("Main.getDeviceId").getString("data"))
        // Recreating the activity keeps the id, so it outlives the activity instance.
        controller.recreate()
        assertEquals(id, call("Main.getDeviceId").getString("data"))
    }

    @Test
    fun localeAndOpenUrl() {
        launch()
        // "en" matches the default test locale.
        assertEquals("en", call("Main.getLocale").getString("data"))
        call("Main.openUrl", "https://example.com/more-games")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        // openUrl opens the given address with a browsable ACTION_VIEW intent.
        assertEquals("https://example.com/more-games", started.dataString)
    }

    @Test
    fun serverTimeIsTheDeviceClockUntilSyncedThenTheNtpTime() {
        val hourAhead = 3_600_000L
        // Port 0 lets the system pick a free port, which is read back through localPort.
        val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
        // asked opens once the request arrives; answer holds back the reply until the test has
        // read the unsynced time.
        val asked = CountDownLatch(1)
        val answer = CountDownLatch(1)
        val server = thread {
            // An NTP packet is 48 bytes.
            val request = DatagramPacket(ByteArray(48), 48)
            socket.receive(request)
            asked.countDown()
            answer.await()
            val question = NtpV3Impl().apply { datagramPacket = request }
            val reply = NtpV3Impl().apply {
                mode = NtpV3Packet.MODE_SERVER; version = 3; stratum = 1
                // Copying the client's transmit time into the originate field lets the client pair
                // the reply with its request.
                originateTimeStamp = question.transmitTimeStamp
                // Both server times are an hour ahead, so the client sees a one-hour offset.
                receiveTimeStamp = TimeStamp.getNtpTime(System.currentTimeMillis() + hourAhead)
                setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + hourAhead))
            }
            socket.send(reply.datagramPacket.apply { socketAddress = request.socketAddress })
        }
        // Points the app's NTP sync at the local server before launch.
        System.setProperty("truetime.ntp.server", "localhost:${socket.localPort}")
        online()
        launch()
        waitFor { asked.count == 0L }
        // Before the reply, the server time is within a minute of the device clock.
        assertTrue(abs(call("Main.getServerTime").getLong("data") - System.currentTimeMillis()) < 60_000)
        answer.countDown()
        // After the reply, the server time is within a minute of device time plus one hour.
        waitFor { !server.isAlive && abs(call("Main.getServerTime").getLong("data") - System.currentTimeMillis() - hourAhead) < 60_000 }
        socket.close()
    }

    @Test
    fun euStateFromSimCountryElseOnlineCheckElseLocale() {
        val telephony = RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A SIM country of "de" decides true without using the locale.
        shadowOf(telephony).setSimCountryIso("de")
        launch()
        assertTrue(call("Main.isEUState").getBoolean("data"))

        // With no SIM country and no connection, the default locale decides: Germany gives true
        // and the US gives false.
        shadowOf(telephony).setSimCountryIso("")
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            launch()
            assertTrue(call("Main.isEUState").getBoolean("data"))
            Locale.setDefault(Locale.US)
            launch()
            assertFalse(call("Main.isEUState").getBoolean("data"))
            // Online, the IP check can't reach its server here: its error answers false even in an EU locale.
            Locale.setDefault(Locale.GERMANY)
            online()
            launch()
            Thread.sleep(2000)
            assertFalse(call("Main.isEUState").getBoolean("data"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun saveDataMergesKeyByKeyAndGetValueFallsBack() {
        launch()
        // The second save overwrites coins, adds name and keeps level; the empty save changes
        // nothing.
        call("Data.saveData", JSONObject().put("level", 3).put("coins", 10))
        call("Data.saveData", JSONObject().put("coins", 25).put("name", "ann"))
        call("Data.saveData", JSONObject())
        // getData answers an array whose first element holds the merged values.
        val saved = call("Data.getData").getJSONArray("data").getJSONObject(0)
        assertEquals(3, saved.getInt("level"))
        assertEquals(25, saved.getInt("coins"))
        assertEquals("ann", saved.getString("name"))
        assertEquals(25, call("Data.getValue", JSONObject().put("key", "coins").put("default", 0)).getInt("data"))
        // A missing key answers the given default.
        assertEquals(7, call("Data.getValue", JSONObject().put("key", "lives").put("default", 7)).getInt("data"))
    }

    @Test
    fun attributionReachesThePageIsTrackedStoredAndCleared() {
        launch()
        val attribution = AdjustAttribution().apply { trackerToken = "abc123"; network = "Organic"; costAmount = 0.5 }
        // Stores the attribution fields before the callback runs.
        AdjustAttributionHelper.set(activity, AdjustAttributionData(attribution.trackerToken, attribution.trackerName,
            attribution.network, attribution.campaign, attribution.adgroup, attribution.creative, attribution.clickLabel,
            attribution.adid, attribution.costType, attribution.costAmount, attribution.costCurrency))
        // attributionCallback sends the attribution to the page as Main.sendAttribution and logs
        // it.
        AdjustHelper().apply { init(activity, activity.application, webView) }.attributionCallback(attribution, webView)
        waitFor { shadowOf(webView).lastEvaluatedJavascript?.startsWith("window._handleMessageFromNative(") == true }
        // The message is the JSON object passed to window._handleMessageFromNative.
        val message = JSONObject(shadowOf(webView).lastEvaluatedJavascript.removePrefix("window._handleMessageFromNative(").removeSuffix(")"))
        assertEquals("Main.sendAttribution", message.getString("method"))
        // data is a JSON array string whose first element is the tracker token.
        assertEquals("abc123", JSONArray(message.getString("data")).getString(0))
        assertTrue(logged("FirebaseAnalytics", "attribution"))

        val stored = call("Tracking.getAttribution").getJSONObject("data")
        assertEquals("Organic", stored.getString("network"))
        assertTrue(call("Tracking.clearAttribution").getBoolean("data"))
        // After clearing, the stored attribution is an empty object.
        assertEquals(0, call("Tracking.getAttribution").getJSONObject("data").length())
    }

    @Test
    fun eventsGoToFirebaseAndAdjustAndTrackingDataIsKept() {
        launch()
        val data = TrackingData("level_up", JSONObject().put("level", 4), "tok123")
        // One logEvent reaches both Firebase, under the event name, and Adjust, under its token.
        Tracking(activity).logEvent(data)
        assertTrue(logged("FirebaseAnalytics", "level_up"))
        assertTrue(logged("ADJUST_EVT_SENT", "tok123"))

        TrackingDataHelper.saveTrackingDataToFile(activity, data)
        // Saving the same data twice keeps two separate entries.
        TrackingDataHelper.saveTrackingDataToFile(activity, data)
        val stored = TrackingDataHelper.getPersistedTrackingDataFromFile(activity)
        assertEquals(2, stored.length())
        // Each entry holds the token under adjust_token.
        assertEquals("tok123", stored.getJSONObject(stored.keys().next()).getString("adjust_token"))
        TrackingDataHelper.clearProcessedTrackingData(activity)
        assertEquals(0, TrackingDataHelper.getPersistedTrackingDataFromFile(activity).length())
    }

    @Test
    fun messagingTokenIsLogged() {
        launch()
        // Waits for a FirebaseNotifications log line containing "-".
        waitFor { logged("FirebaseNotifications", "-") }
    }
}
