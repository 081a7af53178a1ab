/*
 * Bridges the page and native code over one JavaScript interface. Native objects are registered by
 * namespace. When the page calls call(name, json), the name is split, the matching object is
 * found, and an @JavascriptInterface method is invoked by reflection. A method taking only the
 * argument is synchronous and its result is returned. A method also taking a CompletionHandler is
 * asynchronous and answers later through window.<callback> scripts. callHandler sends messages the
 * other way. Every script is evaluated through the main-thread handler, and errors come back as
 * code -1 with a message.
 */
package com.dordalix.bubbleshooterpro.dsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject

/**
 * WebView that speaks the dsbridge protocol: the page calls "Namespace.method" through the
 * "_dsbridge" interface and native code calls the page's handlers through callHandler.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class DWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /**
     * Holds one object per namespace; registering the same namespace again replaces the earlier
     * object.
     */
    private val javaScriptNamespaceInterfaces = HashMap<String, Any>()
    /**
     * Bridge calls arrive off the main thread, but evaluateJavascript must run on it, so every
     * script is posted here.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(this, "_dsbridge")
    }

    fun addJavascriptObject(obj: Any, namespace: String) {
        javaScriptNamespaceInterfaces[namespace] = obj
    }

    /**
     * args is {"data": argument, "_dscbstub": callback name}; without a callback name the call is
     * synchronous and its result is returned as {"code":0,"data":result}.
     */
    @JavascriptInterface
    fun call(methodName: String, argStr: String): String {
        // "Ad.loadAd" splits into namespace "Ad" and method "loadAd". A name without a dot gives
        // namespace "" and uses the whole name as the method.
        val namespace = methodName.substringBeforeLast('.', "")
        val method = methodName.substringAfterLast('.')
        val args = JSONObject(argStr)
        val arg = args.opt("data") ?: JSONObject.NULL
        // optString yields an empty string when "_dscbstub" is missing, which selects the
        // synchronous path.
        val callback = args.optString("_dscbstub")
        val jsb = javaScriptNamespaceInterfaces[namespace]
            ?: return error("No JavascriptObject for namespace \"$namespace\"")
        return try {
            // getMethod matches exact parameter types, so the target must declare its parameter as
            // Any, plus CompletionHandler for an asynchronous call.
            val m = if (callback.isEmpty()) jsb.javaClass.getMethod(method, Any::class.java)
                else jsb.javaClass.getMethod(method, Any::class.java, CompletionHandler::class.java)
            if (!m.isAnnotationPresent(JavascriptInterface::class.java)) return error("$methodName is not a JavascriptInterface")
            // For example, a method returning true gives {"code":0,"data":true}.
            if (callback.isEmpty()) return JSONObject().put("code", 0).put("data", m.invoke(jsb, arg)).toString()
            m.invoke(jsb, arg, object : CompletionHandler<Any?> {
                // Once completed, further progress or complete calls are dropped, so the callback
                // receives complete's value last.
                private var completed = false
                override fun complete(retValue: Any?) {
                    setProgressData(retValue)
                    completed = true
                }
                override fun complete() = complete(null)
                override fun setProgressData(value: Any?) {
                    // The value is wrapped and then read back with .data, so the page receives
                    // plain JSON. For example, true for stub cb1 becomes
                    // window.cb1({"code":0,"data":true}.data).
                    if (!completed) evaluate("window.$callback(${JSONObject().put("code", 0).put("data", value)}.data)")
                }
            })
            // The asynchronous call returns at once with code 0; the real answer comes later
            // through the handler.
            JSONObject().put("code", 0).toString()
        } catch (e: NoSuchMethodException) {
            error("No method $methodName")
        } catch (e: Exception) {
            // Reflection wraps an exception thrown by the invoked method, so its cause is reported
            // when one is present.
            error("$methodName failed: ${e.cause ?: e}")
        }
    }

    fun callHandler(method: String, args: Array<*>) {
        // The args array travels as a JSON string inside "data", so the page must parse it a
        // second time.
        evaluate("window._handleMessageFromNative(${JSONObject().put("method", method).put("data", JSONArray(args).toString())})")
    }

    private fun error(message: String) = JSONObject().put("code", -1).put("data", message).toString()

    private fun evaluate(script: String) {
        mainHandler.post { evaluateJavascript(script, null) }
    }

    companion object {
        fun setWebContentsDebuggingEnabled(enabled: Boolean) = WebView.setWebContentsDebuggingEnabled(enabled)
    }
}
