// Stand-in for the Facebook SDK's dialog base: holds the callback a dialog answers.
package com.facebook.internal

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

abstract class FacebookDialogBase<RESULT>(protected val activity: Activity) {
    protected var callback: FacebookCallback<RESULT>? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<RESULT>) {
        this.callback = callback
    }
}
