/*
 * Loads and shows one AdMob interstitial at a time and answers each request through a one-shot
 * Boolean handler. loadInterstitial stores its handler, then either answers at once when an ad is
 * already held or starts a load; the load callbacks store the ad, attach its full-screen callbacks
 * and answer. playInterstitial stores its handler and shows the held ad. The dismiss or
 * show-failure callback answers and drops the ad, so each loaded ad is shown at most once and must
 * be loaded again. Showing also logs two impression events and may count an install-day ad.
 */
package com.dordalix.bubbleshooterpro.ads

import android.app.Activity
import android.util.Log

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dordalix.bubbleshooterpro.R
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.data.UserAcquisitionHelper
import com.dordalix.bubbleshooterpro.dsbridge.DWebView
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.tracking.AdjustEvents
import com.dordalix.wrapper.config.Config

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The interstitial twin of [RewardedAdManager]: one ad at a time, shown at most once.
 */
class InterstitialAdManager(
    var activity: Activity,
    var tracking: Tracking
) {
    private val TAG = "InterstitialAdManager"
    /**
     * Non-null from a successful load until the end of a show attempt, whether the ad was
     * dismissed or failed to show; isAdLoaded reports exactly this.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Built once at construction and reused for every load.
     */
    private var adRequest: AdRequest = AdRequest.Builder().build()
    /**
     * Pending answers. A new call replaces a handler that was never answered, and each handler is
     * cleared after its first invocation, so it fires once.
     */
    private var loadHandler: ((Boolean) -> Unit)? = null
    private var showHandler: ((Boolean) -> Unit)? = null

    fun loadInterstitial(handler: (Boolean) -> Unit) {
        loadHandler = handler
        if (isAdLoaded()) {
            loadCallback(true)
            return
        }
        activity.findViewById<DWebView>(R.id.webview).findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.Main) {
            InterstitialAd.load(activity, Config.ADMOB_INTERSTITIAL_UNIT, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, "Interstitial Ad was NOT loaded. " + adError.message)
                    // A failed load leaves no ad, so isAdLoaded stays false and a later
                    // playInterstitial answers false at once.
                    interstitialAd = null
                    loadCallback(false)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    // The callbacks are attached before answering, so a show requested right after
                    // the answer already reports back.
                    attachCallbacks(ad)
                    loadCallback(true)
                }
            })
        }
    }

    private fun attachCallbacks(ad: InterstitialAd) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                tracking.logEvent(TrackingData(AdjustEvents.AD_IMPRESSION.toString(), null, AdjustEvents.AD_IMPRESSION.event))
                tracking.logEvent(TrackingData(AdjustEvents.INTERSTITIAL_AD_IMPRESSION.toString(), null, AdjustEvents.INTERSTITIAL_AD_IMPRESSION.event))
                // Counts ads watched on the install day
                activity.findViewById<DWebView>(R.id.webview).findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.IO) {
                    // Runs only while isFirstInstallDate holds, and off the main thread.
                    if (UserAcquisitionHelper.isFirstInstallDate) UserAcquisitionHelper.incrementInstallDayAdsWatched(activity, tracking)
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(TAG, "Ad failed to show. ${adError.message}")
                // The failed show answers false and, through showCallback, drops the ad.
                showCallback(false)
            }

            override fun onAdDismissedFullScreenContent() {
                // The page is answered true only once the ad is closed, not when it appears.
                showCallback(true)
            }
        }
    }

    fun playInterstitial(handler: (Boolean) -> Unit) {
        showHandler = handler
        // show returns Unit, so the elvis branch runs only when no ad is held; it answers false
        // without showing anything.
        interstitialAd?.show(activity) ?: showCallback(false)
    }

    private fun loadCallback(loaded: Boolean) {
        loadHandler?.invoke(loaded)
        loadHandler = null
    }

    private fun showCallback(watched: Boolean) {
        showHandler?.invoke(watched)
        showHandler = null
        // Dropping the ad here makes every ad single-use: after any show attempt, isAdLoaded is
        // false until the next load.
        interstitialAd = null
    }

    fun isAdLoaded(): Boolean = interstitialAd != null
}
