/*
 * Drives Facebook login through a supplied LoginButton and reads the SDK's current access token
 * for sign-in checks. The constructor requests read permissions on the button and registers one
 * callback for its results. facebookLoginPerformClick stores the caller's callback and clicks the
 * button. The login result reaches that callback only once the host forwards activity results
 * through onActivityResult. Each outcome also sends a tracking event.
 */
package com.dordalix.bubbleshooterpro.services.facebook

import android.content.Intent
import android.util.Log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.dordalix.bubbleshooterpro.bridges.types.AuthenticationStatus
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.Tracking.TrackingEvents

class FacebookServices {

    private var login_button : LoginButton
    private val tag = "FacebookServices"
    private var facebookCallbackManager: CallbackManager? = null
    /**
     * Replaced on each facebookLoginPerformClick and null until the first click. While it is null,
     * login results are only tracked, not reported.
     */
    private var signInCallback: ((AuthenticationStatus) -> Unit)? = null
    private val tracking:Tracking

    constructor(
        login_button: LoginButton,
        tracking: Tracking
    ) {
        this.login_button = login_button
        this.tracking = tracking
        // setUpFacebookAuthButton returns the same button it was given, so this assignment keeps
        // the field pointing at the configured button.
        this.login_button = setUpFacebookAuthButton(login_button)
    }

    fun facebookLoginPerformClick(callback: (AuthenticationStatus) -> Unit) {
        signInCallback = callback
        login_button.callOnClick()
    }

    private fun setUpFacebookAuthButton(login_button: LoginButton): LoginButton {
       facebookCallbackManager = CallbackManager.Factory.create()
       login_button.setReadPermissions("email", "public_profile","gaming_profile","user_friends")
       login_button.registerCallback(facebookCallbackManager, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Log.d(tag, "facebook:onSuccess");
                Log.d(tag, "userId ${loginResult.accessToken.userId}")
                // Success reports the user ID and token from the access token; cancel and error
                // both report success = false with no ID or token.
                signInCallback?.invoke(
                    AuthenticationStatus(
                        success = true,
                        playerId = loginResult.accessToken.userId,
                        token = loginResult.accessToken.token
                    )
                )
                // The callback is invoked before the tracking event is logged.
                tracking.logEvent(
                    TrackingData(TrackingEvents.FacebookSignSuccess.toString())
                )
            }

            override fun onCancel() {
                Log.d(tag, "facebook:onCancel");
                signInCallback?.invoke(AuthenticationStatus(success = false ))
                tracking.logEvent(
                    TrackingData(TrackingEvents.FacebookSignCancel.toString())
                )
            }

            override fun onError(error: FacebookException) {
                Log.d(tag, "facebook:onError", error);
                signInCallback?.invoke(AuthenticationStatus(success = false ))
                tracking.logEvent(
                    TrackingData(TrackingEvents.FacebookSignError.toString())
                )
            }
        })
        return login_button
    }

    fun onActivityResult(requestCode : Int ,resultCode : Int,data: Intent?)
    {
        // Does nothing while the manager is null; the constructor creates it through
        // setUpFacebookAuthButton.
        facebookCallbackManager?.onActivityResult(requestCode, resultCode, data);
    }

    fun isSignedIn():Boolean {
        val accessToken = AccessToken.getCurrentAccessToken()
        Log.d(tag, "$accessToken")
        // Signed in means the current access token exists and has a token string; expiry is not
        // checked here.
        if( accessToken?.token != null)
        {

            return true

        }
        return false
    }

    fun getFacebookAuthToken(): String {
        val accessToken = AccessToken.getCurrentAccessToken()

        // Returns an empty string rather than null when nobody is signed in.
        return accessToken?.token ?: ""
    }

    fun getFacebookAppScopedId (): String{
        val accessToken = AccessToken.getCurrentAccessToken()

        return accessToken?.userId ?: ""
    }
}
