/*
 * String outcomes that consumePurchase passes to its callback.
 */
package com.dordalix.bubbleshooterpro.billing

enum class PurchaseValidationStatus(val value: String) {
	Error("Error"),
	Failed("Failed"),
	Success("Success"),
	Test("Test")
}
