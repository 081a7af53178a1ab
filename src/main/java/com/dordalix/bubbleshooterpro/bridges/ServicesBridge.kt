/*
 * Connects script to Facebook login, token and id lookups, stored Facebook data, sharing and
 * friend finding. A sign-in result is returned to script first, and a successful one then starts a
 * tournament fetch. Sharing and friend finding go through a FacebookShareHelper built here from
 * the activity and tracking. findFriends first requires a non-empty auth token.
 */
package com.dordalix.bubbleshooterpro.bridges

import android.app.Activity
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.dordalix.bubbleshooterpro.data.FacebookDataHelper
import com.dordalix.bubbleshooterpro.dsbridge.CompletionHandler
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.facebook.FacebookServices
import com.dordalix.bubbleshooterpro.services.facebook.FacebookShareHelper
import com.dordalix.bubbleshooterpro.services.facebook.FacebookTournaments
import com.dordalix.bubbleshooterpro.utils.toJSONObject
import org.json.JSONObject

class ServicesBridge(private val activity: Activity,
                     private val facebookServices: FacebookServices,
                     internal val facebookTournaments: FacebookTournaments,
                     private val tracking: Tracking) {

    /**
     * One helper per bridge, shared by share and findFriends.
     */
    private val facebookShareHelper = FacebookShareHelper(activity, tracking)

    @Keep
    @JavascriptInterface
    fun signIn(msg: Any, completionHandler: CompletionHandler<JSONObject>) {

        facebookServices.facebookLoginPerformClick { result ->

            completionHandler.complete(result.toJSONObject())
            // Script is completed before this check, so it hears about failed logins too. Only
            // successful ones go on to fetch tournaments.
            if (!result.success) return@facebookLoginPerformClick

            // Every callback is a no-op, so nothing from the fetch reaches script. The fetch runs
            // only for whatever FacebookTournaments does internally.
            facebookTournaments.fetchTournaments(object: CompletionHandler<JSONObject?> {
                override fun complete() {}
                override fun complete(retValue: JSONObject?) {}
                override fun setProgressData(value: JSONObject?) {}
            })
        }
    }

    @Keep
    @JavascriptInterface
    fun getFacebookAuthToken(msg: Any): String {
        return facebookServices.getFacebookAuthToken()
    }

    @Keep
    @JavascriptInterface
    fun getFacebookAppScopedId(msg: Any): String {
        return facebookServices.getFacebookAppScopedId()
    }

    @Keep
    @JavascriptInterface
    fun isFacebookConnected(msg: Any): Boolean {
        return facebookServices.isSignedIn()
    }

    @Keep
    @JavascriptInterface
    fun getFacebookData(msg: Any): JSONObject  {
        // Returned synchronously from FacebookDataHelper, using the activity as context.
        return FacebookDataHelper.getData(activity)
    }

    @Keep
    @JavascriptInterface
    fun setFacebookData(jsonData: Any) {
        // jsonData must be a JSONObject or the cast throws ClassCastException.
        return FacebookDataHelper.setData(activity, jsonData as JSONObject)
    }

    @Keep
    @JavascriptInterface
    fun share(msg: Any, completionHandler: CompletionHandler<Boolean>) {

        val imgUrl: String
        val text: String

        // The text is read but only the image is passed to the share helper
        with(msg as JSONObject) {
            imgUrl = get("img") as String
            text = get("txt") as String
        }

        // The handler is passed through, so the helper decides when and with what value script is
        // completed.
        facebookShareHelper.share(imgUrl, completionHandler)
    }

    @Keep
    @JavascriptInterface
    fun findFriends(msg: Any, completionHandler: CompletionHandler<Boolean>) {

        val authToken = facebookServices.getFacebookAuthToken()
        // An empty token is treated as not signed in. Script gets false at once, and the helper is
        // never called.
        if (authToken == "") {
            completionHandler.complete(false)
            return
        }

        facebookShareHelper.findFriends(completionHandler)
    }

}
