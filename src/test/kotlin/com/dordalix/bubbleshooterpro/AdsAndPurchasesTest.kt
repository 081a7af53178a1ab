/*
 * Drives the ad and purchase bridges the way the page does and checks the replies, the logged
 * impressions and the install-day counters. The rewarded test also checks the consent flags set at
 * launch, a load offline and then online, a single show, and that the ad is gone afterwards. The
 * interstitial test repeats the load-and-show-once cycle. The purchase test checks each reply when
 * no store is available.
 */
package com.dordalix.bubbleshooterpro

import com.adcolony.sdk.AdColonyAppOptions
import com.dordalix.bubbleshooterpro.data.AppDataStore
import com.dordalix.bubbleshooterpro.tracking.UserAcquisitionKeys
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.unity3d.ads.metadata.MetaData
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Ads and purchases. */
class AdsAndPurchasesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val rewarded = JSONObject().put("type", "rewarded")
    private val interstitial = JSONObject().put("type", "interstitial")

    /**
     * Counts Tracking_INTERNAL lines containing "event=NAME,". The "event=" prefix and the
     * trailing comma stop one name from matching inside another, so AD_IMPRESSION does not count
     * REWARDED_AD_IMPRESSION lines.
     */
    private fun impressions(event: String) = ShadowLog.getLogsForTag("Tracking_INTERNAL").count { it.msg.contains("event=$event,") }

    @Test
    fun rewardedAdLoadsShowsOnceAndIsCountedOnTheInstallDay() {
        // Seeds four ads watched on the install day, so the one shown below must bring the count
        // to 5.
        runBlocking { AppDataStore.save(app, UserAcquisitionKeys.INSTALL_DAY_ADS_WATCHED, 4) }
        launch()
        // A stored session count above zero shows the launch tasks have run, including the consent
        // setup checked next.
        waitFor { runBlocking { AppDataStore.getInt(app, UserAcquisitionKeys.INSTALL_DAY_SESSIONS, 0) } > 0 }
        assertEquals(true, MetaData.committed["gdpr.consent"])
        assertEquals("1", AdColonyMediationAdapter.getAppOptions().privacyConsentStrings[AdColonyAppOptions.GDPR])

        // The device is still offline here, so the load answers false.
        assertEquals(false, callAsync("Ad.loadAd", rewarded))
        online()
        assertEquals(true, callAsync("Ad.loadAd", rewarded))
        assertEquals(true, call("Ad.isAdLoaded", rewarded).getBoolean("data"))
        assertEquals(false, call("Ad.isAdLoaded", interstitial).getBoolean("data"))
        assertEquals(true, callAsync("Ad.showAd", rewarded))
        assertEquals(1, impressions("AD_IMPRESSION"))
        assertEquals(1, impressions("REWARDED_AD_IMPRESSION"))
        // The counter is incremented on another thread, so the test waits instead of asserting at
        // once.
        waitFor { runBlocking { AppDataStore.getInt(app, UserAcquisitionKeys.INSTALL_DAY_ADS_WATCHED, 0) } == 5 }
        // Waits until an Adjust event containing this token is logged as sent.
        waitFor { ShadowLog.getLogsForTag("ADJUST_EVT_SENT").any { it.msg.contains("ce3tf2") } }

        // Showing dropped the ad, so it is no longer loaded and a second show answers false.
        assertEquals(false, call("Ad.isAdLoaded", rewarded).getBoolean("data"))
        assertEquals(false, callAsync("Ad.showAd", rewarded))
    }

    @Test
    fun interstitialAdLoadsAndShowsOnce() {
        launch()
        online()
        // Nothing is loaded yet, so show answers false at once.
        assertEquals(false, callAsync("Ad.showAd", interstitial))
        assertEquals(true, callAsync("Ad.loadAd", interstitial))
        assertEquals(true, call("Ad.isAdLoaded", interstitial).getBoolean("data"))
        assertEquals(true, callAsync("Ad.showAd", interstitial))
        assertEquals(1, impressions("AD_IMPRESSION"))
        assertEquals(1, impressions("INTERSTITIAL_AD_IMPRESSION"))
        assertEquals(false, call("Ad.isAdLoaded", interstitial).getBoolean("data"))
    }

    @Test
    fun googleAdIdComesFromAdjustWhichHasNoneWithoutPlayServices() {
        launch()
        // Asked twice to check that a repeated request also answers null.
        assertEquals(null, callAsync("Ad.getGoogleAdId"))
        assertEquals(null, callAsync("Ad.getGoogleAdId"))
    }

    @Test
    fun purchasesAnswerUnpaidWithoutAStore() {
        launch()
        assertEquals(false, callAsync("Purchase.initializePayments"))
        assertEquals(0, (callAsync("Purchase.getCatalog") as org.json.JSONArray).length())
        // Without a store, purchase answers an empty JSON object.
        assertEquals(0, (callAsync("Purchase.purchase", "vip_10_days") as JSONObject).length())
        val purchase = JSONObject().put("orderId", "GPA.1").put("productId", "vip_10_days").put("purchaseToken", "tok")
        assertEquals("Failed", callAsync("Purchase.consumePurchase", purchase))
        // The same object gains purchaseState 4 in place, which changes the reply from "Failed" to
        // "Error".
        assertEquals("Error", callAsync("Purchase.consumePurchase", purchase.put("purchaseState", 4)))
    }
}
