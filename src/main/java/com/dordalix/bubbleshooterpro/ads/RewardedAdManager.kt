/*
 * Manages one rewarded ad slot: loadRewarded requests an ad and reports success through a one-shot
 * handler, and showRewarded presents the held ad and reports whether it ended in dismissal. Both
 * public calls launch their work on the main dispatcher in the webview's lifecycle scope, so
 * nothing runs and no handler fires if that view has no lifecycle owner. The loaded ad is kept in
 * rewardedAd, and showCallback clears it after every show outcome, so loadRewarded must succeed
 * again before the next show. Paid events from a loaded ad are sent to Adjust as revenue, and each
 * earned reward logs impression events.
 */
package com.dordalix.bubbleshooterpro.ads

import android.app.Activity
import android.util.Log

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.dordalix.bubbleshooterpro.R
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.data.UserAcquisitionHelper
import com.dordalix.bubbleshooterpro.dsbridge.DWebView
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.tracking.AdjustEvents

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RewardedAdManager(
    var activity: Activity,
    var tracking: Tracking
) {
    private val TAG = "RewardedAdManager"
    private val mainDispatcher = Dispatchers.Main
    private val ioDispatcher = Dispatchers.IO
    private var rewardedAd: RewardedAd? = null
    private var adRequest: AdRequest = AdRequest.Builder().build()
    /**
     * Holds the caller's callback until a load result arrives; loadCallback runs it once and then
     * clears it, so a second result with no new request reaches nobody.
     */
    private var loadHandler: ((Boolean) -> Unit)? = null
    private var showHandler: ((Boolean) -> Unit)? = null

    fun loadRewarded(handler: (Boolean) -> Unit) {
        loadHandler = handler
        // An ad already held answers true at once, with no new request.
        if (isAdLoaded()) {
            loadCallback(true)
            return
        }
        activity.findViewById<DWebView>(R.id.webview).findViewTreeLifecycleOwner()?.lifecycleScope?.launch(mainDispatcher) {
            try {
                load()
            } catch (e: Exception) {
                Log.d(TAG, "Load rewarded ad fail: $e")
            }
        }
    }

    private fun load() {
        RewardedAd.load(
            activity,
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG,"Rewarded Ad was NOT loaded. " + adError.message + " | Cause: " + adError.cause + " | Code: " + adError.code)
                    rewardedAd = null
                    loadCallback(false)
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d(TAG, "Rewarded Ad was loaded.")
                    rewardedAd = ad
                    // Callbacks are attached before success is reported, so a show started from
                    // the load handler already reports dismissal or failure.
                    attachCallbacks()
                    loadCallback(true)
                    trackEstimatedAdRevenueToAdjust(ad)
                }
            }
        )
    }

    private fun attachCallbacks() {
        rewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "Ad was shown. Player is currently watching Ad.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(TAG, "Ad failed to show. ${adError.message}")
                showCallback(false)
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Ad was watched and dismissed.")
                showCallback(true)
            }
        }
    }

    fun showRewarded(handler: (Boolean) -> Unit) {
        // Replaces any earlier pending handler, which then is never called.
        showHandler = handler
        activity.findViewById<DWebView>(R.id.webview).findViewTreeLifecycleOwner()?.lifecycleScope?.launch(mainDispatcher) {
            try {
                show()
            } catch (e: Exception) {
                Log.d(TAG, "Show rewarded ad fail: $e")
                showCallback(false)
            }
        }
    }

    private fun show() {
        // The lambda runs when the user earns the reward, logging a general and a rewarded
        // impression event and, on the install date, counting the ad on the IO dispatcher.
        rewardedAd?.let { ad ->
            ad.show(activity) {
                tracking.logEvent(TrackingData(AdjustEvents.AD_IMPRESSION.toString(), null, AdjustEvents.AD_IMPRESSION.event))
                tracking.logEvent(TrackingData(AdjustEvents.REWARDED_AD_IMPRESSION.toString(), null, AdjustEvents.REWARDED_AD_IMPRESSION.event))
                // Counts ads watched on the install day
                activity.findViewById<DWebView>(R.id.webview).findViewTreeLifecycleOwner()?.lifecycleScope?.launch(ioDispatcher) {
                    if (UserAcquisitionHelper.isFirstInstallDate) UserAcquisitionHelper.incrementInstallDayAdsWatched(activity, tracking)
                }
            }
        } ?: run {
            // With no ad held, the caller gets false immediately instead of waiting.
            Log.d(TAG, "The rewarded ad wasn't ready yet. mRewardedAd was null")
            showCallback(false)
        }
    }

    private fun loadCallback(loaded: Boolean) {
        loadHandler?.invoke(loaded)
        loadHandler = null
    }

    private fun showCallback(watched: Boolean) {
        showHandler?.invoke(watched)
        showHandler = null
        // Dropping the ad after any outcome keeps a shown ad from being reused; isAdLoaded turns
        // false until the next successful load.
        rewardedAd = null
    }

    fun isAdLoaded(): Boolean = rewardedAd != null

    private fun trackEstimatedAdRevenueToAdjust(rewardedAd: RewardedAd) {
        // The listener fires each time the ad reports a paid event, after load and independent of
        // the show handler.
        rewardedAd.onPaidEventListener = OnPaidEventListener { adValue: AdValue ->
            val loadedAdapterResponseInfo = rewardedAd.responseInfo
            val logMessage = String.format(
                "REWARDED: Paid event of value %d microcents in currency %s of precision %s%n occurred for ad unit %s from ad network %s.",
                adValue.valueMicros,
                adValue.currencyCode,
                adValue.precisionType,
                rewardedAd.adUnitId,
                loadedAdapterResponseInfo.mediationAdapterClassName
            )
            Log.d("AdMob_Adjust_LTV", logMessage)
            val adRevenue = AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB)
            // The value arrives in millionths of the currency unit and is divided by one million,
            // so 25000 becomes 0.025 in the reported currency code.
            adRevenue.setRevenue(adValue.valueMicros / 1000000.0, adValue.currencyCode)
            Adjust.trackAdRevenue(adRevenue)
        }
    }
}
