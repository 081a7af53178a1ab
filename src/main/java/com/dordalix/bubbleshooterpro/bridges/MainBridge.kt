/*
 * Exposes device id, locale, time, URL opening, region and first-run queries to script, plus a
 * splash-screen fade that reports back when finished. The EU flag is filled in once, at
 * construction, by the callback passed to isEuUser and cached in a field. Until that callback
 * runs, isEUState reports false. The other queries are answered on each call by reading the
 * activity's configuration or the helper objects directly.
 */
package com.dordalix.bubbleshooterpro.bridges

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.core.os.ConfigurationCompat
import com.instacart.library.truetime.TrueTime
import com.dordalix.bubbleshooterpro.data.UserAcquisitionHelper
import com.dordalix.bubbleshooterpro.dsbridge.CompletionHandler
import com.dordalix.bubbleshooterpro.utils.isEuUser
import com.dordalix.bubbleshooterpro.utils.preferences.getDeviceUID
import java.util.Calendar

class MainBridge(private var activity: Activity,
                 private val gameSplashScreenId: Int) {

    /**
     * Cached EU result; the getter below returns whatever is stored when it is called, so an early
     * call sees false.
     */
    private var isEUState: Boolean = false

    init {
        isEuUser(activity) {
            isEUState = it
        }
    }

    @Keep
    @JavascriptInterface
    fun getDeviceId(msg: Any): Any  {
        val deviceId = getDeviceUID(activity)
        Log.d("MainBridge","deviceID $deviceId")
        return deviceId
    }

    @Keep
    @JavascriptInterface
    fun closeSplashScreen(msg: Any, completionHandler: CompletionHandler<Boolean>)  {

        // If the id does not resolve to a view, the method returns without ever calling
        // completionHandler, so script gets no completion.
        val splashView = activity.findViewById<ImageView>(gameSplashScreenId)?: return

        // The fade starts after 1050 ms and runs 150 ms, so the splash is fully hidden about 1.2 s
        // after the call. Only then is it set to GONE and the handler completed.
        splashView.animate().alpha(0f)
            .setStartDelay(1050L)
            .setDuration(150L).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    splashView.visibility = View.GONE
                    completionHandler.complete()
                }
            })
    }

    @Keep
    @JavascriptInterface
    fun getLocale(msg: Any): String {
        // The first locale in the configuration list is the primary one.
        val locale = ConfigurationCompat.getLocales(activity.resources.configuration)[0]
        // language holds the ISO code, and two characters are kept, so "fil" becomes "fi".
        return locale.language.substring(0, 2)
    }

    @Keep
    @JavascriptInterface
    fun getServerTime(msg: Any): Long {

        // Falls back to the device clock when TrueTime is not initialized
        return try {
            // now() returns a Date; .time converts it to epoch milliseconds, the same unit as the
            // fallback.
            TrueTime.now().time
        } catch (e: Exception) {
            Calendar.getInstance().time.time
        }
    }

    @Keep
    @JavascriptInterface
    fun openUrl(url: Any) {
        // url must be a String or the cast throws ClassCastException. startActivity throws if no
        // installed activity handles the intent.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url as String))
        // BROWSABLE limits matches to activities that accept links opened from a browser.
        i.addCategory(Intent.CATEGORY_BROWSABLE)
        activity.startActivity(i)
    }

    @Keep
    @JavascriptInterface
    fun isEUState(msg: Any) = isEUState

    /**
     * Read live from UserAcquisitionHelper on each call rather than cached here.
     */
    @Keep
    @JavascriptInterface
    fun isFirstTimeUser(msg: Any): Boolean = UserAcquisitionHelper.isFirstTimeUser

}
