// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad service can't be had here:
// the called members only. Ads load on the main looper with an ad for the asked unit and show at once.
package com.google.android.gms.ads

import android.app.Activity

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

class ResponseInfo(val mediationAdapterClassName: String?)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}

class AdInspectorError(code: Int, message: String, domain: String) : AdError(code, message, domain)

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()
        fun setTestDeviceIds(testDeviceIds: List<String>) = apply { this.testDeviceIds = testDeviceIds }
        fun build() = RequestConfiguration(testDeviceIds)
    }
}

object MobileAds {
    var requestConfiguration = RequestConfiguration.Builder().build()
        private set

    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    /** There is no inspector here: it closes at once with an error. */
    fun openAdInspector(activity: Activity, listener: (AdInspectorError?) -> Unit) {
        listener(AdInspectorError(0, "No ad inspector in this build", "com.google.android.gms.ads"))
    }
}
