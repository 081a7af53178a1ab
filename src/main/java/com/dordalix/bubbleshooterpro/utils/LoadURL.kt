/*
 * Installs a plain WebViewClient, so page navigation stays inside the web view, then loads
 * gamePath.
 */
package com.dordalix.bubbleshooterpro.utils

import android.webkit.WebViewClient
import com.dordalix.bubbleshooterpro.dsbridge.DWebView

fun loadURL(webView: DWebView, gamePath: String) {
    webView.apply {
        webViewClient = WebViewClient()
        loadUrl(gamePath)
    }
}
