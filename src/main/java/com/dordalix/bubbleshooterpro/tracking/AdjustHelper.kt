/*
 * Wraps the Adjust SDK for the app. init starts the SDK with a production config and a listener
 * that, on each attribution change, stores the attribution, pushes it to the web view and logs it
 * as an "attribution" tracking event. logEvent and logPurchase send game events and revenue to
 * Adjust. init must run before attributionCallback, because that method reads the lateinit context
 * that init sets.
 */
package com.dordalix.bubbleshooterpro.tracking

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.dsbridge.DWebView
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.utils.preferences.getDeviceUID
import com.dordalix.wrapper.config.Config

import org.json.JSONObject

class AdjustHelper {

    private lateinit var context: Context
    private lateinit var application: Application
    private lateinit var webView: DWebView

    /**
     * Set only as init's last step, so getInstance can tell whether init has run on this helper.
     */
    private var instance: AdjustHelper? = null

    fun init(context: Context, application: Application, webView: DWebView){

        this.context = context
        this.application = application
        this.webView = webView

        val appToken = Config.ADJUST_APP_TOKEN
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(context, appToken, environment)
        config.setLogLevel(LogLevel.VERBOSE)
        // Runs whenever Adjust reports a new attribution, using the context and webView that were
        // passed to init.
        config.setOnAttributionChangedListener { attribution ->

            Log.d("AdjustHelper", "attribution $attribution")

            // Holds the same eleven fields, in the same order, as the array that
            // attributionCallback sends to the web view.
            val data = AdjustAttributionData(attribution.trackerToken, attribution.trackerName,
                attribution.network, attribution.campaign, attribution.adgroup, attribution.creative,
                attribution.clickLabel, attribution.adid, attribution.costType, attribution.costAmount,
                attribution.costCurrency)
            AdjustAttributionHelper.set(context, data)

            this.attributionCallback(attribution, webView)
        }

        // add external device id to adjust config
        config.externalDeviceId = getDeviceUID(context as Activity)

        // Called after every config setting, the external device id included, so the SDK starts
        // with all of them.
        Adjust.onCreate(config)
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())

        instance = this
    }

    /**
     * Returns this helper if init has run on it, otherwise a new helper whose lateinit fields are
     * unset.
     */
    fun getInstance(): AdjustHelper {
        return if(instance != null) this else AdjustHelper()
    }

    fun attributionCallback(attribution: AdjustAttribution, webView: DWebView) {
        // The fields go as one positional array, so changing their order changes what each index
        // means to the handler.
        webView.callHandler("Main.sendAttribution", arrayOf(attribution.trackerToken, attribution.trackerName, attribution.network, attribution.campaign, attribution.adgroup, attribution.creative, attribution.clickLabel, attribution.adid, attribution.costType, attribution.costAmount, attribution.costCurrency))

        trackAttributionToFirebase(context, attribution)
    }

    private fun trackAttributionToFirebase(cxt: Context, attribution: AdjustAttribution){
        val obj = JSONObject()
        // A null field becomes the text "null", so every key is always present.
        obj.put("trackerToken", "${attribution.trackerToken}")
        obj.put("trackerName", "${attribution.trackerName}")
        obj.put("network", "${attribution.network}")
        obj.put("campaign", "${attribution.campaign}")
        obj.put("adgroup", "${attribution.adgroup}")
        obj.put("creative", "${attribution.creative}")
        obj.put("clickLabel", "${attribution.clickLabel}")
        obj.put("adid", "${attribution.adid}")
        obj.put("costType", "${attribution.costType}")
        obj.put("costAmount", "${attribution.costAmount}")
        obj.put("costCurrency", "${attribution.costCurrency}")
        Tracking(cxt).logEvent(TrackingData("attribution", obj))
    }

    /**
     * Builds one Adjust event from eventToken and copies every key of obj into it as a partner
     * parameter; a null obj sends the event with no parameters.
     */
    fun logEvent(eventToken: String, obj: JSONObject?){

        val event = AdjustEvent(eventToken)
        if(obj != null){
            val keys = obj.keys()
            if(keys != null){
                while(keys.hasNext()){
                    val key = keys.next()
                    val value = obj.get(key)
                    // Values are flattened with toString, so {"level":3} gives partner parameter
                    // level = "3", and a nested object arrives as its JSON text.
                    event.addPartnerParameter(key, value.toString())
                }
            }
        }
        Adjust.trackEvent(event)

        Log.d("ADJUST_EVT_SENT", "logEvent : $eventToken obj: $obj")
    }

    /**
     * Sends one revenue event with the orderId attached; price is in currencyCode units, for
     * example 0.99 with "USD".
     */
    fun logPurchase(token:String, orderId:String, price: Double, currencyCode: String){
        val event = AdjustEvent(token)
        event.setRevenue(price, currencyCode)
        event.setOrderId(orderId)
        Adjust.trackEvent(event)

        Log.d("ADJUST_EVT_SENT", "Purchased: $token ($price $currencyCode) - OrderId: $orderId")
    }
}
