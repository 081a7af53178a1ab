/*
 * Wraps the Facebook gaming tournament SDK so a bridge caller can list, create, share and score
 * tournaments, answering each call through a CompletionHandler with an FBTournamentResponse JSON.
 * Every response carries a status flag, a message, currentTournament and the cached
 * tournamentsList, so these two fields are state shared by all methods. The share dialog's outcome
 * arrives in the callback registered in init, which answers whatever handler create or share
 * stored last in shareCallbackHandler. Lookups by ID in update and share go through
 * getTournamentById, which fetches the whole list anew rather than reading the cache.
 */
package com.dordalix.bubbleshooterpro.services.facebook

import android.app.Activity
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.gamingservices.Tournament
import com.facebook.gamingservices.TournamentConfig
import com.facebook.gamingservices.TournamentFetcher
import com.facebook.gamingservices.TournamentShareDialog
import com.facebook.gamingservices.TournamentUpdater
import com.dordalix.bubbleshooterpro.bridges.types.FBTournament
import com.dordalix.bubbleshooterpro.bridges.types.FBTournamentResponse
import com.dordalix.bubbleshooterpro.bridges.types.TrackingData
import com.dordalix.bubbleshooterpro.dsbridge.CompletionHandler
import com.dordalix.bubbleshooterpro.services.Tracking.Tracking
import com.dordalix.bubbleshooterpro.services.Tracking.TrackingEvents
import com.dordalix.bubbleshooterpro.utils.toJSONObject
import org.json.JSONObject

class FacebookTournaments(private val activity: Activity, private val tracking:Tracking) {
    private val tag: String = FacebookTournaments::class.java.simpleName
    private val tournamentUpdater: TournamentUpdater = TournamentUpdater()
    private val facebookShareCallbackManager = CallbackManager.Factory.create()
    /**
     * Holds the handler of the latest create or share call; a later call replaces it, so the
     * result of an earlier dialog goes to the newer handler. While it is null, dialog results are
     * logged and tracked but answered to no one.
     */
    private var shareCallbackHandler: CompletionHandler<JSONObject>? = null
    /**
     * Keyed by tournament identifier. It is replaced only by a successful fetchTournaments;
     * getTournamentById's fresh fetches never write to it.
     */
    var tournamentsList: JSONObject = JSONObject()
    /**
     * Replaced only in the share dialog's onSuccess, once the returned ID is found by a fresh
     * fetch.
     */
    var currentTournament: FBTournament = FBTournament("")
    private var shareDialog: TournamentShareDialog? = null

    fun fetchTournaments(callback: CompletionHandler<JSONObject>) {
        val tournamentFetcher = TournamentFetcher()
        val futureTask = tournamentFetcher.fetchTournaments()

        // A failed fetch answers status false and keeps the last list.
        futureTask.task
            .continueWith { tl ->
                if (tl.isFaulted) {
                    callback.complete(
                        FBTournamentResponse(
                            msg = "Failed to fetch tournaments.::. ${tl.error}", status = false, tournament = currentTournament.toJSONObject(), tournamentList = tournamentsList
                        ).toJSONObject())
                    return@continueWith
                }
                // Starts a new object before filling it, so tournaments the server no longer
                // returns drop out. If two entries share an identifier, put keeps the later one.
                tournamentsList = JSONObject()

                Log.d(tag, "tl $tl")
                // A null result becomes an empty list, so the caller then gets status true with an
                // empty tournamentsList.
                for (tournament in tl.result.orEmpty()) {
                    val tournamentObject = JSONObject()
                    tournamentObject.put("tournamentId", tournament.identifier)
                    tournamentObject.put("title", tournament.title)
                    tournamentObject.put("payload", tournament.payload)
                    tournamentObject.put("endTime", tournament.expiration)

                    tournamentsList.put(tournament.identifier,tournamentObject)
                }

                callback.complete(
                    FBTournamentResponse(
                        msg = "Tournament list",  status = true, tournament = currentTournament.toJSONObject(), tournamentList = tournamentsList
                    ).toJSONObject())


            }
    }

    /**
     * The callback is registered once here against facebookShareCallbackManager and serves every
     * later create and share call.
     */
    init {

        this.shareDialog = TournamentShareDialog(activity)

        shareDialog?.registerCallback(facebookShareCallbackManager, object : FacebookCallback<TournamentShareDialog.Result?> {
            override fun onCancel() {
                Log.d(tag, "shareDialog:onCancel()")

                // A cancel answers status false and leaves currentTournament unchanged.
                this@FacebookTournaments.shareCallbackHandler?.complete(
                    FBTournamentResponse(
                        "Tournament share:Cancelled",
                        false,
                        currentTournament.toJSONObject(),
                        tournamentsList
                    ).toJSONObject()
                )

                tracking.logEvent(TrackingData(TrackingEvents.ShareTournamentCancel.toString()))

            }

            override fun onError(error: FacebookException) {
                Log.d(tag, "shareDialog:onError()")

                Log.d(tag, "error: $error")

                // The error text is folded into the message after the ".::." separator, and status
                // is false.
                this@FacebookTournaments.shareCallbackHandler?.complete(
                    FBTournamentResponse(
                        "Tournament share:Error.::. $error",
                        false,
                        currentTournament.toJSONObject(),
                        tournamentsList
                    ).toJSONObject()
                )

                tracking.logEvent(TrackingData(TrackingEvents.ShareTournamentError.toString()))

            }

            override fun onSuccess(result: TournamentShareDialog.Result?) {
                Log.d(tag, "shareDialog:onSuccess()")
                Log.d(tag, "result.tournamentID " + result?.tournamentID)

                // The success event is logged before the tournament is looked up, so it is counted
                // even when the lookup below fails.
                tracking.logEvent(TrackingData(TrackingEvents.ShareTournamentSuccess.toString()))

                if (result?.tournamentID != null) {
                    // The handler is answered only after this second network fetch finishes, not
                    // when the dialog closes.
                    getTournamentById(result.tournamentID!!) { tournament ->

                        if (tournament != null) {

                            // Set before completing so the response already holds the new
                            // tournament; expiration is turned into a string here, unlike in
                            // fetchTournaments.
                            currentTournament = FBTournament(tournament.identifier,
                                tournament.expiration.toString(),
                                tournament.payload,
                                tournament.title)

                            this@FacebookTournaments.shareCallbackHandler?.complete(
                                FBTournamentResponse(
                                    "Tournament share:Successful",
                                    true,
                                    currentTournament.toJSONObject(),
                                    tournamentsList
                                ).toJSONObject()
                            )

                        } else {
                            this@FacebookTournaments.shareCallbackHandler?.complete(
                                FBTournamentResponse(
                                    "Tournament share:onSuccess.::. However unable pull tournament object with tournamentID:? " + result?.tournamentID,
                                    false,
                                    currentTournament.toJSONObject(),
                                    tournamentsList
                                ).toJSONObject()
                            )
                        }
                    }
                } else {
                    // Reached when the dialog reports success without a tournament ID; status is
                    // false and currentTournament keeps its old value.
                    this@FacebookTournaments.shareCallbackHandler?.complete(
                        FBTournamentResponse(
                            "Tournament share:onSuccess.::. However result?.tournamentID was null? " + result?.tournamentID,
                            false,
                            currentTournament.toJSONObject(),
                            tournamentsList
                        ).toJSONObject()
                    )
                }
            }
        })
    }

    /**
     * Fetches the full tournament list again instead of reading tournamentsList, so a tournament
     * made after the last fetchTournaments is still found. The callback runs once, with the first
     * matching tournament or with null when none matches, the list is empty or the fetch fails.
     */
    private fun getTournamentById(tournamentId: String, callback: (Tournament?) -> Unit) {
        val tournamentFetcher = TournamentFetcher()
        val futureTask = tournamentFetcher.fetchTournaments()

        // The loop exits at the first matching identifier, so with duplicate IDs the earliest in
        // the fetched order wins.
        futureTask.task.continueWith { tl ->
            for (tournament in tl.result.orEmpty()) {
                if (tournament.identifier == tournamentId) {
                    callback(tournament)
                    return@continueWith
                }
            }

            callback(null)
        }
    }

    /**
     * Finds the tournament by a fresh fetch of all tournaments, so the update needs a network
     * round trip. If the id is not in the list, the handler gets the "not found" response and no
     * update is sent. If the updater returns null or its task fails, the handler gets status false.
     */
    fun update(tournamentId: String, score: Number, handler: CompletionHandler<JSONObject>) {

        getTournamentById(tournamentId) {tournament ->

            if (tournament == null) {
                failedToUpdateTournament(tournamentId, handler)
                return@getTournamentById
            }else {

                // The elvis branch runs only when update or its task is null, because continueWith
                // itself yields a task. Example: a faulted task answers status false with "Failed
                // to update Tournament." plus the error; a good one answers status true with the
                // result appended.
                tournamentUpdater.update(tournament, score)?.task?.continueWith { res ->

                                handler.complete(
                                    FBTournamentResponse(
                                        if (res.isFaulted) "Failed to update Tournament. ${res.error}" else "Tournament updated successfully. " + res.result,
                                        !res.isFaulted,
                                        currentTournament.toJSONObject(),
                                        tournamentsList
                                    ).toJSONObject()
                                )

                        } ?: handler.complete(
                    FBTournamentResponse("Failed to update Tournament.", false, currentTournament.toJSONObject(), tournamentsList).toJSONObject()
                )
            }
        }
    }

    fun create(data:JSONObject, callback: CompletionHandler<JSONObject>) {
        // Requires a numeric "initialScore" key: a missing key makes JSONObject.get throw, and a
        // value such as the string "10" fails the Number cast, before any handler is stored.
        val initialScore = data.get("initialScore") as Number

        // Stored before show so the dialog's result, which arrives later through the init
        // callback, reaches this caller.
        shareCallbackHandler = callback

        if (shareDialog != null) {
            // Uses a TournamentConfig built with no options set, so the tournament takes the
            // builder's defaults.
            shareDialog?.show(initialScore, TournamentConfig.Builder().build())
        }

    }

    /**
     * Unlike create, this looks the tournament up first and answers a missing ID right away with
     * the "not found" response, without opening the dialog.
     */
    fun share(score:Number, tournamentId:String, callback: CompletionHandler<JSONObject>) {

        getTournamentById(tournamentId) {tournament ->
            if (tournament == null) {
                failedToUpdateTournament(tournamentId, callback)
                return@getTournamentById
            }

            // Set only after the lookup succeeds, so a failed lookup does not replace the handler
            // of a dialog that may still be open.
            shareCallbackHandler = callback
            shareDialog?.show(score, tournament)
        }
    }

    /**
     * The message names the ID that was requested and not found.
     */
    private fun failedToUpdateTournament(tournamentId: String, callback:CompletionHandler<JSONObject>) {
        // Used by both update and share, so a share with an unknown ID also gets this
        // update-worded message and status false.
        callback.complete(
            FBTournamentResponse(
                "Failed to update Tournament. Unable to find tournament with given ID: " +
                        tournamentId,
                false,
                currentTournament.toJSONObject(),
                tournamentsList
            ).toJSONObject()
        )
    }
}
