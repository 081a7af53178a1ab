/*
 * Wraps the Play Billing client for one activity: initialize connects, getCatalog queries product
 * details and caches them, and purchase launches the buy flow for a cached product. Purchase
 * results arrive later through purchasesUpdatedListener, which forwards each purchase's JSON to
 * the callback stored by the latest purchase call. Because purchase looks products up only in that
 * cache, getCatalog must have succeeded first, or the callback gets an empty JSON object.
 * consumePurchase consumes a completed purchase and reports a PurchaseValidationStatus string.
 */
package com.dordalix.bubbleshooterpro.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import org.json.JSONArray
import org.json.JSONObject

class BillingManager(private val activity: Activity) {
	/**
	 * Callback of the pending purchase; it is set by purchase, cleared after a failure is
	 * reported, and left in place after a successful update.
	 */
	private var purchasesHandler: ((JSONObject) -> Unit)? = null
	private val tag = "BillingManager"

	val skuList = ArrayList<String>()
	val params = SkuDetailsParams.newBuilder()
	/**
	 * Product details from the last successful getCatalog; purchase searches only this list.
	 */
	private var mSkuDetailsList: List<SkuDetails> = emptyList()

	private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->
		if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
			 for (purchase in list) {
				 purchasesHandler?.let { handler ->
					 handler(JSONObject(purchase.originalJson))
				 }
			 }
		} else {
			purchasesHandler?.let { handler ->
				handler(JSONObject())
			}
			purchasesHandler = null
		}
	}

	private var billingClient  = BillingClient.newBuilder(activity)
		.setListener(purchasesUpdatedListener)
		.enablePendingPurchases()
		.build()

	fun initialize(callback: (status: Boolean) -> Unit) {
		if (billingClient.isReady) { callback(true); return  }

		billingClient.startConnection(object : BillingClientStateListener {
			override fun onBillingServiceDisconnected() {
			}

			// Only an OK setup result passes true; every other code passes false.
			override fun onBillingSetupFinished(result: BillingResult) {
				if (result.responseCode == BillingClient.BillingResponseCode.OK) {	
					callback(result.responseCode == BillingClient.BillingResponseCode.OK)
					Log.d(tag, "BILLING | startConnection | RESULT: ${result.responseCode}")
				} else {
					callback(false)
				}

			}
		})
	}

	fun getCatalog(callback: (JSONArray) -> Unit) {
		// Without a ready client the caller gets an empty array rather than an error, so
		// initialize should have reported true first.
		if (!billingClient.isReady) { 
			callback(JSONArray())
			return 
		}
		
		skuList.add("vip_10_days")
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
		
		billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
			if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
				// The cache is replaced only when a non-null list comes back; a failed query keeps
				// the previous products.
				skuDetailsList?.also { list -> mSkuDetailsList = list.toMutableList() }
				callback(parseSkuDetails(skuDetailsList as List<SkuDetails>))
			} else {
				Log.d(tag, "Can't querySkuDetailsAsync, responseCode: ${billingResult.responseCode}")
				callback(JSONArray())
			}
		 }
	}

	fun purchase(sku: String, callback: (JSONObject) -> Unit) {
		purchasesHandler = callback

		Log.d(tag, "mSkuDetailsList: $mSkuDetailsList")
		Log.d(tag, "sku: $sku")
		// Matches by product id; with no match, no billing flow starts and the callback below gets
		// an empty object.
		val skuDetails = mSkuDetailsList.firstOrNull { it.sku == sku }
		Log.d(tag, "skuDetails: $skuDetails")
		skuDetails?.let {
			val billingFlowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(it)
				.build()
			// This result is only logged; the real outcome comes later through
			// purchasesUpdatedListener.
			val billingResult =  billingClient.launchBillingFlow(activity, billingFlowParams)
			Log.d(tag, "Response code: ${billingResult.responseCode}")
		} ?: run {
			purchasesHandler?.let { handler ->
				handler(JSONObject())
			}
			purchasesHandler = null
		}
	}

	// Each entry is inserted at the front, so the catalog comes out in reverse order.
	private fun parseSkuDetails(skuDetailsList: List<SkuDetails>): JSONArray {
		val catalog = ArrayList<HashMap<String, String>>()

		for (index in 0 .. skuDetailsList.size - 1) {
			val skuDetails = skuDetailsList[index]
			catalog.add(0, hashMapOf<String, String>(
				"productId" to skuDetails.sku,
				"title" to skuDetails.title,
				"description" to skuDetails.description,
				"price" to skuDetails.price,
				"priceCurrencyCode" to skuDetails.priceCurrencyCode
			))
		}

		return JSONArray(catalog)
	}

	fun consumePurchase(purchase: Purchase, callback: (status: String) -> Unit) {
		val consumeParams = ConsumeParams.newBuilder()
			.setPurchaseToken(purchase.purchaseToken)
			.build()

		// A purchase not yet in PURCHASED state returns Error without contacting the billing
		// service.
		if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
			callback(PurchaseValidationStatus.Error.value)
			return
		}

		with (billingClient) {
			consumeAsync(consumeParams) { billingResult, purchaseToken ->

				if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
					callback(PurchaseValidationStatus.Success.value)
				else
					callback(PurchaseValidationStatus.Failed.value)
				
			}
		}
	}
}
