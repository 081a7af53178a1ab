// Stand-in for the Facebook SDK core (com.facebook): a sign-in is a local AccessToken held for the process.
package com.facebook

import android.content.Intent

class AccessToken(val token: String, val userId: String) {
    companion object {
        private var currentAccessToken: AccessToken? = null

        fun getCurrentAccessToken() = currentAccessToken

        fun setCurrentAccessToken(accessToken: AccessToken?) {
            currentAccessToken = accessToken
        }
    }
}

/** The dialogs here answer their callbacks themselves, so no activity result is ever waited for. */
class CallbackManager private constructor() {
    /**
     * Always false; the SDK's is true when it handles the result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false

    object Factory {
        fun create() = CallbackManager()
    }
}

open class FacebookException(message: String?) : RuntimeException(message)
