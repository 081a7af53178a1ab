// Stand-in for the Facebook SDK's ShareDialog: content with a photo is shared at once.
package com.facebook.share.widget

import android.app.Activity
import com.facebook.internal.FacebookDialogBase
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhotoContent

class ShareDialog(activity: Activity) : FacebookDialogBase<Sharer.Result>(activity) {
    enum class Mode { AUTOMATIC }

    /**
     * The mode is ignored.
     */
    fun canShow(content: SharePhotoContent, mode: Mode) = content.photos.isNotEmpty() && content.photos.all { it.bitmap != null }

    fun show(content: SharePhotoContent) {
        callback?.onSuccess(Sharer.Result())
    }
}
