/*
 * Exposes ad functions to JavaScript in the web view; each call reads a "type" field and routes
 * "rewarded" to the rewarded-ad manager and any other value to the interstitial manager. Results
 * go back through the bridge's completion handler once a manager reports, except isAdLoaded, which
 * answers synchronously. Construction records GDPR consent in the ad SDK settings before any ad is
 * requested.
 */
package com.dordalix.bubbleshooterpro.bridges

import android.app.Activity
import android.webkit.JavascriptInterface
import com.adcolony.sdk.AdColonyAppOptions
import com.adjust.sdk.Adjust
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.dordalix.bubbleshooterpro.ads.InterstitialAdManager
import com.dordalix.bubbleshooterpro.ads.RewardedAdManager
import com.dordalix.bubbleshooterpro.dsbridge.CompletionHandler
import com.dordalix.bubbleshooterpro.dsbridge.DWebView
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.utils.connectedToNetwork
import com.unity3d.ads.metadata.MetaData
import org.json.JSONObject

class AdBridge(private val activity: Activity, private val tracking: Tracking, webView: DWebView) {
	private val interstitialAdM = InterstitialAdManager(activity, tracking)
	private val rewardedAdM = RewardedAdManager(activity, tracking)
	/**
	 * Cached after the first non-null lookup so later getGoogleAdId calls answer at once.
	 */
	private var googleAdvertisingID:String? = null
	
	init {
		val metaData = MetaData(activity)
		metaData.set("gdpr.consent", true)
		metaData.commit()

		val options = AdColonyMediationAdapter.getAppOptions()
		options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
		options.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1")
	}

	@JavascriptInterface
	fun loadAd(obj: Any, handler: CompletionHandler<Boolean>) {
		// Offline, loadAd answers false right away and no manager is asked to load.
		if (!connectedToNetwork(activity)) handler.complete(false)
		else {
			val msgObj = obj as JSONObject
			// The casts throw if obj is not a JSONObject or "type" is not a string, and org.json's
			// get throws if "type" is missing.
			val type = msgObj.get("type") as String

			if (type == "rewarded") {
				rewardedAdM.loadRewarded { success ->
					handler.complete(success)
				}
			} else {
				interstitialAdM.loadInterstitial { success ->
					handler.complete(success)
				}
			}
		}

	}

	@JavascriptInterface
	fun isAdLoaded(obj: Any): Boolean {
		val msgObj = obj as JSONObject
		val type = msgObj.get("type") as String

		return if (type == "rewarded") {
			rewardedAdM.isAdLoaded()
		} else {
			interstitialAdM.isAdLoaded()
		}
	}
	
	@JavascriptInterface
	fun showAd(obj: Any, handler: CompletionHandler<Boolean>) {
		val msgObj = obj as JSONObject
		val type = msgObj.get("type") as String

		if (type == "rewarded") {
			rewardedAdM.showRewarded { watched ->
				handler.complete(watched)
			}
		} else {
			interstitialAdM.playInterstitial { watched ->
				handler.complete(watched)
			}
		}
	}

	@JavascriptInterface
	fun getGoogleAdId(obj: Any, handler:CompletionHandler<String?>) {
		googleAdvertisingID?.let {
			handler.complete(it)
		} ?: run {
			Adjust.getGoogleAdId(activity) { advertisingId ->
				googleAdvertisingID = advertisingId
				handler.complete(advertisingId)
			}
		}
	}
}
