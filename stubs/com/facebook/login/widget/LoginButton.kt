// Stand-in for the Facebook SDK's LoginButton: a click signs a local player in (a current AccessToken
// with a new token and player id, kept for the process) and answers the registered callback.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginResult
import java.util.UUID
import kotlin.random.Random

class LoginButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    private var callback: FacebookCallback<LoginResult>? = null

    init {
        setOnClickListener {
            val accessToken = AccessToken.getCurrentAccessToken()
                ?: AccessToken(UUID.randomUUID().toString(), Random.nextLong(1_000_000_000_000_000, 10_000_000_000_000_000).toString())
            AccessToken.setCurrentAccessToken(accessToken)
            callback?.onSuccess(LoginResult(accessToken))
        }
    }

    /** The local sign-in grants whatever is asked. */
    fun setReadPermissions(vararg permissions: String) {}

    /**
     * The manager is ignored; the SDK routes results through it.
     */
    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }
}
