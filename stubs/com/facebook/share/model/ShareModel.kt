// Stand-in for the Facebook SDK's photo share content.
package com.facebook.share.model

import android.graphics.Bitmap

/**
 * Holds only a bitmap, unlike the SDK's SharePhoto, which also takes an image URL.
 */
class SharePhoto private constructor(val bitmap: Bitmap?) {
    class Builder {
        private var bitmap: Bitmap? = null
        fun setBitmap(bitmap: Bitmap?) = apply { this.bitmap = bitmap }
        fun build() = SharePhoto(bitmap)
    }
}

class SharePhotoContent private constructor(val photos: List<SharePhoto>) {
    class Builder {
        private val photos = ArrayList<SharePhoto>()
        fun addPhoto(photo: SharePhoto) = apply { photos.add(photo) }
        fun build() = SharePhotoContent(photos)
    }
}
