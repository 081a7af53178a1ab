/*
 * Forwards billing requests from script to a single BillingManager and relays each result
 * asynchronously. Every method completes its CompletionHandler from the manager's callback rather
 * than returning a value, so script receives the result whenever billing answers.
 */
package com.dordalix.bubbleshooterpro.bridges

import android.app.Activity
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.android.billingclient.api.Purchase
import com.dordalix.bubbleshooterpro.billing.BillingManager
import com.dordalix.bubbleshooterpro.dsbridge.CompletionHandler
import org.json.JSONArray
import org.json.JSONObject

class PurchaseBridge(activity: Activity) {

    /**
     * Created with the bridge. All four methods share this one instance.
     */
    private val billingManager = BillingManager(activity)

    @Keep
    @JavascriptInterface
    fun initializePayments(msg: Any, completionHandler: CompletionHandler<Boolean>) {
        billingManager.initialize {
            completionHandler.complete(it)
        }
    }
    @Keep
    @JavascriptInterface
    fun getCatalog(msg: Any, completionHandler: CompletionHandler<JSONArray>) {
        billingManager.getCatalog {
            completionHandler.complete(it)
        }
    }

    @Keep
    @JavascriptInterface
    fun purchase(msg: Any, completionHandler: CompletionHandler<JSONObject>) {
        // msg must be the product id as a String.
        val skuId = msg as String
        billingManager.purchase(skuId) {
            completionHandler.complete(it)
        }
    }

    @Keep
    @JavascriptInterface
    fun consumePurchase(msg: Any, completionHandler: CompletionHandler<String>) {

        val purchaseJson = msg as JSONObject
        // Rebuilds a Play Billing Purchase from the JSON script sends back, with an empty
        // signature. The consume step therefore works only from fields present in that JSON.
        val purchase = Purchase(purchaseJson.toString(), "")

        billingManager.consumePurchase(purchase) {
            completionHandler.complete(it)
        }
    }
}
