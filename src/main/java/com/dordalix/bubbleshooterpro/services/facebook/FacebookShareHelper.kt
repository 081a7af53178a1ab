/*
 * Shares a Base64-encoded image through the Facebook share dialog and opens the Friend Finder
 * dialog. Each outcome is reported to a CompletionHandler<Boolean> and logged as a tracking event.
 * One share dialog and its callback are created in the constructor: share stores the caller's
 * handler in shareHandler, and the shared callback completes and then clears it. findFriends
 * builds a new dialog per call, whose callback completes the handler given to that call.
 */
package com.dordalix.bubbleshooterpro.services.facebook

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.gamingservices.FriendFinderDialog
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.dsbridge.CompletionHandler
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.Tracking.TrackingEvents

class FacebookShareHelper {
    private val activity: Activity
    private val tag: String? = FacebookShareHelper::class.simpleName
    /**
     * Set by share and cleared after any share outcome, so a repeated callback finds null and
     * completes nothing.
     */
    private var shareHandler: CompletionHandler<Boolean>? = null
    private var shareDialog: ShareDialog
    private val tracking:Tracking
    /**
     * The share dialog and the Friend Finder dialogs use separate managers; findFriends registers
     * every new dialog with the same friendFinderCallbackManager.
     */
    private val facebookShareCallbackManager: CallbackManager =
        CallbackManager.Factory.create()
    private val friendFinderCallbackManager: CallbackManager =
        CallbackManager.Factory.create()


    constructor(
        activity: Activity,
        tracking: Tracking
    ) {
        this.activity = activity
        this.tracking = tracking
        shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(
            facebookShareCallbackManager,
            object :
                FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    Log.d(tag, "shareDialog:onSuccess()")
                    shareHandler?.complete(true)
                    shareHandler = null
                    tracking.logEvent(
                        TrackingData(TrackingEvents.SharePostSuccess.toString())
                    )
                }

                override fun onCancel() {
                    Log.d(tag, "shareDialog:onCancel()")
                    shareHandler?.complete(false)
                    shareHandler = null
                    tracking.logEvent(
                        TrackingData(TrackingEvents.SharePostCancel.toString())
                    )
                }

                override fun onError(error: FacebookException) {
                    Log.d(tag, "shareDialog:onError()")
                    Log.d(tag, "error: $error")
                    shareHandler?.complete(false)
                    shareHandler = null
                    tracking.logEvent(
                        TrackingData(TrackingEvents.SharePostError.toString())
                    )
                }


            })
    }

    fun share(base64Img : String , callback: CompletionHandler<Boolean>)  {
        this.shareHandler = callback
        // android.util.Base64 throws IllegalArgumentException for malformed input, and
        // BitmapFactory returns null for bytes it cannot decode as an image.
        val decodedString = Base64.decode(base64Img, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        val photo = SharePhoto.Builder()
            .setBitmap(bitmap)
            .build()
        val content = SharePhotoContent.Builder()
            .addPhoto(photo)
            .build()
        // When the dialog cannot show this content in AUTOMATIC mode, the handler is completed
        // with false at once and no tracking event is sent.
        if(!shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC))
        {
            callback.complete(false)
            return;
        }
        // The result arrives later through the constructor's callback, which completes
        // shareHandler.
        shareDialog.show(content)

    }

    fun findFriends(handler:CompletionHandler<Boolean>)
    {

        val friendFinderDialog = FriendFinderDialog(activity)
        friendFinderDialog.registerCallback(
            friendFinderCallbackManager,
            object : FacebookCallback<FriendFinderDialog.Result> {
                override fun onSuccess(result: FriendFinderDialog.Result?) {
                    Log.d(tag,"result $result")
                    handler.complete(true)
                    tracking.logEvent(TrackingData(TrackingEvents.FriendFinderSuccess.toString()))
                }

                override fun onCancel() {
                    // Cancel completes with true, just like success; only the tracking event tells
                    // them apart.
                    handler.complete(true)
                    tracking.logEvent(TrackingData(TrackingEvents.FriendFinderCancel.toString()))
                }

                override fun onError(exception: FacebookException) {
                    Log.d(tag,exception.toString())
                    // Only an error completes the handler with false.
                    handler.complete(false)
                    tracking.logEvent(TrackingData(TrackingEvents.FriendFinderError.toString()))
                }
            }
        )


        friendFinderDialog.show();

    }

}
