package com.dordalix.bubbleshooterpro.utils

import android.os.Handler
import android.view.View
import android.view.Window

fun hideSystemUI(window: Window){

    hideUi(window)
    uiChangeListener(window)

}

private fun hideUi(window: Window){
    // Non-sticky immersive: a swipe shows the bars until the listener below hides them again.
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
            // Set the content to appear under the system bars so that the
            // content doesn't resize when the system bars hide and show.
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Hide the nav bar and status bar
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN);
}

private fun uiChangeListener(window: Window){

    // Hide the system bars again shortly after they become visible
    window.decorView
        .setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // Uses the thread's Looper, so this must run on the main thread; the bars are
                // hidden again after 2500 ms.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        hideUi(window)
                    }
                }, 2500)
            }
        }
}
