/*
 * Opens Facebook Gaming context dialogs for the activity and reports each outcome to a
 * CompletionHandler as a JSON object built from FacebookContextResponse. The choose dialog, its
 * content and its callback are built once in the constructor and reused. chooseContext therefore
 * only stores the caller's handler and shows the dialog, and the shared callback later completes
 * whichever handler was stored last. createContext instead builds a fresh dialog and callback on
 * every call and completes the handler passed to that call. Success responses carry the context
 * ID, errors carry the exception message, and cancels carry neither.
 */
package com.dordalix.bubbleshooterpro.services.facebook

import android.app.Activity
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.gamingservices.ContextChooseDialog
import com.facebook.gamingservices.ContextCreateDialog
import com.facebook.gamingservices.model.ContextChooseContent
import com.facebook.gamingservices.model.ContextCreateContent
import com.dordalix.bubbleshooterpro.bridges.types.FacebookContextResponse
import com.dordalix.bubbleshooterpro.dsbridge.CompletionHandler
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.utils.toJSONObject
import org.json.JSONObject

class FacebookContextHelper {

    /**
     * Set once, together with chooseContextContent, by initChooseContext in the constructor; every
     * chooseContext call shows this same dialog.
     */
    private lateinit var chooseContextDialog: ContextChooseDialog
    private val activity: Activity
    private lateinit var chooseContextContent: ContextChooseContent
    private val tracking:Tracking
    private val tag :String = "FacebookContextHelper"
    /**
     * Built with an empty filter list and a minimum and maximum size of 1. These values are read
     * only once, in initChooseContext, so they stay fixed for the object's lifetime.
     */
    private val chooseContextBuilder:ContextChooseContent.Builder = ContextChooseContent.Builder()
    private val chooseContextFilters:List<String> = mutableListOf()
    private val chooseContextMinSize:Int = 1
    private val chooseContextMaxSize:Int = 1
    /**
     * Assigned by chooseContext before the dialog is shown. A result arriving before any
     * chooseContext call would read it uninitialized and throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var chooseContextCallback:CompletionHandler<JSONObject>

    constructor(activity: Activity, tracking:Tracking) {
        this.activity = activity
        this.tracking = tracking
        initChooseContext()
    }


    private fun initChooseContext ()

    {

        chooseContextBuilder.setFilters(chooseContextFilters)
        chooseContextBuilder.setMinSize(chooseContextMinSize)
        chooseContextBuilder.setMaxSize(chooseContextMaxSize)
        chooseContextContent = chooseContextBuilder.build()
        chooseContextDialog = ContextChooseDialog(activity);
        val callbackManager : CallbackManager = CallbackManager.Factory.create()

        // Each of the three overrides builds one response and passes it to chooseContextCallback,
        // so each dialog outcome produces one completion.
        chooseContextDialog.registerCallback(callbackManager,
            object : FacebookCallback<ContextChooseDialog.Result> {
                override fun onSuccess(result: ContextChooseDialog.Result) {
                    val jsonResult = FacebookContextResponse(
                        success = true,
                        msg = "Choose context succeeded",
                        contextId = result.contextID
                    ).toJSONObject();
                    Log.d(tag,"Choose:onSuccess $jsonResult");
                    chooseContextCallback.complete(jsonResult)
                }

                override fun onCancel() {

                    val jsonResult = FacebookContextResponse(
                        success = false,
                        msg = "Choose context was cancelled"
                    ).toJSONObject();
                    Log.d(tag,"Choose:onCancel $jsonResult");
                    chooseContextCallback.complete(jsonResult)
                }

                override fun onError(error: FacebookException) {
                    val jsonResult = FacebookContextResponse(
                        success = false,
                        msg = "Choose context error",
                        contextId = null,
                        error_msg = error.message
                    ).toJSONObject();
                    Log.d(tag, "Choose:onError $jsonResult");

                    chooseContextCallback.complete(jsonResult)
                }
            })


    }


    /**
     * Overwrites the stored handler. If this is called again before the earlier dialog finishes,
     * the earlier handler never receives a result.
     */
    fun chooseContext(callback:CompletionHandler<JSONObject>)
    {
        chooseContextCallback = callback
        chooseContextDialog.show(chooseContextContent)
    }

    fun createContext(
        playerId: String,
        callback:CompletionHandler<JSONObject>)
    {

        // The given player ID is passed to the create dialog as its suggested player.
        val createContextContent = ContextCreateContent.Builder()
            .setSuggestedPlayerID(playerId)
            .build()

        val createContextDialog = ContextCreateDialog(activity);

        val callbackManager :CallbackManager = CallbackManager.Factory.create()
        // Each call registers its own callback that closes over this call's handler, so
        // overlapping calls do not overwrite one another's handler.
        createContextDialog.registerCallback(callbackManager,
            object : FacebookCallback<ContextCreateDialog.Result> {
                override fun onSuccess(result: ContextCreateDialog.Result) {
                    val jsonResult = FacebookContextResponse(
                        success = true,
                        msg = "Choose context succeeded",
                        contextId = result.contextID
                    ).toJSONObject();
                    Log.d(tag,"CreateContext:onSuccess $jsonResult");
                    callback.complete(jsonResult)
                }

                override fun onCancel() {
                    val jsonResult =
                        FacebookContextResponse(
                            success = false,
                            msg = "Create context was cancelled"
                        ).toJSONObject()
                    Log.d(tag,"CreateContext:onCancel $jsonResult");
                    callback.complete(jsonResult)

                }

                override fun onError(error: FacebookException) {
                    val jsonResult = FacebookContextResponse(
                        success = false,
                        msg = "Create context error",
                        contextId = null,
                        error_msg = error.message
                    ).toJSONObject();
                    Log.d(tag,"CreateContext:onError $jsonResult");
                    callback.complete(jsonResult)
                }
            })
        createContextDialog.show(createContextContent)
    }


}
