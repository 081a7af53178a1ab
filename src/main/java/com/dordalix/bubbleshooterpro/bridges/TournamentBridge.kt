/*
 * Exposes Facebook tournament actions (create, fetch, post score, share) to JavaScript, and
 * answers each one through a CompletionHandler of JSONObject. Every entry point runs its guards in
 * order: network, then Facebook sign-in, then, for score and share, the presence of score and
 * tournamentId. A failing guard completes the handler with an FBTournamentResponse whose status is
 * false, then returns. Once all guards pass, the same handler goes to FacebookTournaments, which
 * sends the result.
 */
package com.dordalix.bubbleshooterpro.bridges

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface

import com.dordalix.bubbleshooterpro.bridges.types.FBTournament
import com.dordalix.bubbleshooterpro.bridges.types.FBTournamentResponse
import com.dordalix.bubbleshooterpro.dsbridge.CompletionHandler
import com.dordalix.bubbleshooterpro.services.facebook.FacebookServices
import com.dordalix.bubbleshooterpro.services.facebook.FacebookTournaments
import com.dordalix.bubbleshooterpro.utils.connectedToNetwork
import com.dordalix.bubbleshooterpro.utils.toJSONObject

import org.json.JSONObject

/**
 * The activity is used only for connectivity checks; sign-in state comes from facebookServices and
 * the tournament work from facebookTournaments.
 */
class TournamentBridge(private val activity: Activity, private val facebookServices: FacebookServices, private val facebookTournaments: FacebookTournaments) {
    private val tag : String? = TournamentBridge::class.simpleName

    @JavascriptInterface
    fun createTournamentAsync(msg: Any, handler: CompletionHandler<JSONObject>) {
        if (!connectedToNetwork(activity)) {
            handler.complete(noInternetConnectionResponse())
            return
        }
        Log.d(tag, "createTournamentAsync--->")
        if(!isFacebookLogin(handler)) return
        // The cast runs only after both guards pass, so offline or signed-out calls still get a
        // normal reply; a message that is not a JSONObject throws ClassCastException.
        facebookTournaments.create(msg as JSONObject, handler)
    }

    @JavascriptInterface
    fun fetchTournaments(msg: Any, handler: CompletionHandler<JSONObject>) {
        if (!connectedToNetwork(activity)) {
            handler.complete(noInternetConnectionResponse())
            return
        }
        Log.d(tag, "fetchTournaments--->")
        if(!isFacebookLogin(handler)) return
        facebookTournaments.fetchTournaments(handler)
    }

    @JavascriptInterface
    fun postScore(msg: Any, handler: CompletionHandler<JSONObject>) {
        if (!connectedToNetwork(activity)) {
            handler.complete(noInternetConnectionResponse())
            return
        }
        Log.d(tag, "postScore--->")
        // Here the cast comes before the sign-in check, so a message that is not a JSONObject
        // throws even when the player is signed out.
        val updateObj = msg as JSONObject
        if(!isFacebookLogin(handler)) return
        if(!isShareUpdateObjValid(updateObj, handler)) return
        // Only key presence was checked, so a non-numeric score or a non-string tournamentId
        // throws ClassCastException instead of completing the handler.
        val score = updateObj["score"] as Number
        val tournamentId = updateObj["tournamentId"] as String
        Log.d(tag, "Update| score: $score | tournamentId: $tournamentId")
        // Passes tournamentId before score, while share below passes score first.
        facebookTournaments.update(tournamentId, score, handler)
    }

    @JavascriptInterface
    fun share(msg: Any, handler: CompletionHandler<JSONObject>) {
        if (!connectedToNetwork(activity)) {
            handler.complete(noInternetConnectionResponse())
            return
        }
        Log.d(tag, "share--->")
        val shareObj = msg as JSONObject
        if(!isFacebookLogin(handler)) return
        if(!isShareUpdateObjValid(shareObj, handler)) return
        val score = shareObj["score"] as Number
        val tournamentId = shareObj["tournamentId"] as String
        Log.d(tag, "Share| score: $score | tournamentId: $tournamentId")
        facebookTournaments.share(score, tournamentId, handler)
    }
    
    /**
     * Sends a login-status response through the handler when signed out, then returns the same
     * status so the caller can stop; when signed in the handler is left for the call's own result.
     */
    private fun isFacebookLogin(handler: CompletionHandler<JSONObject>): Boolean {
        // Repeats the caller's network check and answers offline itself, so isSignedIn is reached
        // only while connected.
        if (!connectedToNetwork(activity)) {
            handler.complete(noInternetConnectionResponse())
            return false
        }

        Log.d(tag, "isFacebookLogin--->") 

        var isFacebookLogin: Boolean
        // When signed out, the handler is completed here, so callers must return on false and not
        // complete the handler again.
        if (!facebookServices.isSignedIn()) {
            isFacebookLogin = false

            Log.d(tag, "isFacebookLogin---> False")

            val fbTournamentResponse =  FBTournamentResponse(
                msg = "Player is not signed into Facebook. Invalid access token.",
                status = isFacebookLogin,
                tournament = FBTournament(tournamentId = "").toJSONObject(),
                tournamentList = null
            ).toJSONObject()

            handler.complete(fbTournamentResponse)

        } else {
            isFacebookLogin = true
            Log.d(tag, "isFacebookLogin---> True")
        }
        return isFacebookLogin
    }

    /**
     * Checks only that the keys exist, not their types, and reports through the handler only when
     * one is missing.
     */
    private fun isShareUpdateObjValid(obj: JSONObject, handler: CompletionHandler<JSONObject>): Boolean {
        var isItemValid = false

        if (!connectedToNetwork(activity)) {
            handler.complete(noInternetConnectionResponse())
            return false
        }

        // Both keys must be present; has also counts a key mapped to JSON null.
        if (obj.has("score") && obj.has("tournamentId")) {
            isItemValid = true
        } else {
            isItemValid = false

            // For example, score present and tournamentId missing gives "Unable to update
            // Tournament. Valid Score: true Valid tournamentId: false".
            var message = "Unable to update Tournament." + " Valid Score: " + obj.has("score") + " Valid tournamentId: " + obj.has("tournamentId")

            val fbTournamentResponse = FBTournamentResponse(
                msg = message,
                status = isItemValid,
                tournament = FBTournament(tournamentId = "").toJSONObject(),
                tournamentList = null
            ).toJSONObject()

            handler.complete(fbTournamentResponse)
        }
        return isItemValid
    }
}

/**
 * Top-level, so any caller can build the offline reply; every call builds a new
 * FBTournamentResponse with status false and a null tournamentList.
 */
fun noInternetConnectionResponse(): JSONObject = FBTournamentResponse(
    msg = "No internet connection",
    status = false,
    tournament = FBTournament("").toJSONObject(),
    tournamentList = null
).toJSONObject()
