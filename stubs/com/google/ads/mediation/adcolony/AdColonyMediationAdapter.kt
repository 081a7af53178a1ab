// Stand-in for AdMob's AdColony mediation adapter: hands out the one set of AdColony app options.
package com.google.ads.mediation.adcolony

import com.adcolony.sdk.AdColonyAppOptions

object AdColonyMediationAdapter {
    private val appOptions = AdColonyAppOptions()

    fun getAppOptions() = appOptions
}
