// Stand-in for AdColony's app options (com.adcolony.sdk): keeps the privacy values it is given.
package com.adcolony.sdk

class AdColonyAppOptions {
    val privacyFrameworkRequired = HashMap<String, Boolean>()
    val privacyConsentStrings = HashMap<String, String>()

    fun setPrivacyFrameworkRequired(framework: String, required: Boolean) = apply { privacyFrameworkRequired[framework] = required }

    fun setPrivacyConsentString(framework: String, consentString: String) = apply { privacyConsentStrings[framework] = consentString }

    companion object {
        const val GDPR = "GDPR"
    }
}
