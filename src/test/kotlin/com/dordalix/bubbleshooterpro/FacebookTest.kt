/*
 * Exercises the Services, Tournaments and Context bridges against the Facebook SDK in the test
 * environment. Each test starts signed out. Most sign in through Services.signIn before calls that
 * need a player, and call online() before calls that need a connection. The checks cover stored
 * profile data, sign-in answers, sharing, friend finding, the tournament cycle and its error
 * replies, and choosing or creating a gaming context.
 */
package com.dordalix.bubbleshooterpro

import com.facebook.AccessToken
import com.facebook.gamingservices.GamingContext
import com.facebook.gamingservices.TournamentConfig
import com.facebook.gamingservices.TournamentFetcher
import com.facebook.gamingservices.TournamentShareDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Sign-in, profile, sharing, tournaments and contexts. */
class FacebookTest : AppTest() {
    /**
     * Passed as the img field of Services.share.
     */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAJElEQVR42mNgGAWDDvynAhi1YNSCUQtGLRi1YNQCghaMAnQAALBxf7ms3tkMAAAAAElFTkSuQmCC"

    @Before
    fun signedOut() = AccessToken.setCurrentAccessToken(null)

    /**
     * Tournament replies are JSON objects carrying msg and, on success, the tournament or a
     * tournamentList.
     */
    private fun tournamentCall(method: String, data: Any? = null) = callAsync("Tournaments.$method", data) as JSONObject

    @Test
    fun profileIsStoredAsStringsAndMerged() {
        launch()
        // Before any profile is set, the name reads as an empty string.
        assertEquals("", call("Services.getFacebookData").getJSONObject("data").getString("name"))
        call("Services.setFacebookData", JSONObject().put("name", "Ann").put("id", 42))
        // This second save carries only avatarUrl and must keep the name and id from the first
        // save.
        call("Services.setFacebookData", JSONObject().put("avatarUrl", "https://example.com/a.png"))
        val data = call("Services.getFacebookData").getJSONObject("data")
        assertEquals("Ann", data.get("name"))
        // The number 42 comes back as the string "42".
        assertEquals("42", data.get("id"))
        assertEquals("https://example.com/a.png", data.get("avatarUrl"))
    }

    @Test
    fun signInAnswersThePlayerAndPrefetchesTournaments() {
        launch()
        // Another player's tournament, made before this player signs in
        TournamentShareDialog(activity).show(5, TournamentConfig.Builder().build())
        // The new tournament is the last one fetched.
        val othersId = TournamentFetcher().fetchTournaments().task.result.last().identifier
        assertFalse(call("Services.isFacebookConnected").getBoolean("data"))
        // While signed out, the token and the app-scoped id read as empty strings.
        assertEquals("", call("Services.getFacebookAuthToken").getString("data"))
        assertEquals("", call("Services.getFacebookAppScopedId").getString("data"))

        val status = callAsync("Services.signIn") as JSONObject
        assertTrue(status.getBoolean("success"))
        assertEquals("", status.getString("errorCode"))
        assertTrue(call("Services.isFacebookConnected").getBoolean("data"))
        // The token and player id in the sign-in answer match what the getters report afterwards.
        assertEquals(status.getString("token"), call("Services.getFacebookAuthToken").getString("data"))
        assertEquals(status.getString("playerId"), call("Services.getFacebookAppScopedId").getString("data"))

        online()
        // An unknown tournament id still yields a reply whose tournamentList holds the other
        // player's tournament.
        val reply = tournamentCall("postScore", JSONObject().put("score", 1).put("tournamentId", "unknown"))
        assertTrue(reply.getJSONObject("tournamentList").has(othersId))
    }

    @Test
    fun shareAndFriendFinder() {
        launch()
        assertEquals(true, callAsync("Services.share", JSONObject().put("img", png).put("txt", "My score")))
        // findFriends answers false while signed out and true after sign-in.
        assertEquals(false, callAsync("Services.findFriends"))
        callAsync("Services.signIn")
        assertEquals(true, callAsync("Services.findFriends"))
    }

    @Test
    fun tournamentsAreCreatedListedScoredAndShared() {
        launch()
        online()
        callAsync("Services.signIn")
        // createTournamentAsync answers with the share result and the created tournament, whose id
        // the later calls use.
        val created = tournamentCall("createTournamentAsync", JSONObject().put("initialScore", 10))
        assertEquals("Tournament share:Successful", created.getString("msg"))
        val id = created.getJSONObject("tournament").getString("tournamentId")

        val list = tournamentCall("fetchTournaments")
        assertEquals("Tournament list", list.getString("msg"))
        assertTrue(list.getJSONObject("tournamentList").has(id))

        val scored = tournamentCall("postScore", JSONObject().put("score", 20).put("tournamentId", id))
        // The reply's msg ends with the update result, here true.
        assertEquals("Tournament updated successfully. true", scored.getString("msg"))
        val shared = tournamentCall("share", JSONObject().put("score", 30).put("tournamentId", id))
        assertEquals("Tournament share:Successful", shared.getString("msg"))
        // Sharing answers with the tournament that was shared, which has the same id.
        assertEquals(id, shared.getJSONObject("tournament").getString("tournamentId"))
    }

    @Test
    fun tournamentRepliesOfflineSignedOutAndOnBadInput() {
        launch()
        val update = JSONObject().put("score", 20).put("tournamentId", "nope")
        // While offline, all four calls answer "No internet connection", even though the player is
        // signed out and the id is unknown.
        for (method in listOf("createTournamentAsync", "fetchTournaments", "postScore", "share"))
            assertEquals("No internet connection", tournamentCall(method, update).getString("msg"))
        online()
        // Online but signed out, postScore fails with status false and the invalid-token message.
        val signedOut = tournamentCall("postScore", update)
        assertFalse(signedOut.getBoolean("status"))
        assertEquals("Player is not signed into Facebook. Invalid access token.", signedOut.getString("msg"))

        callAsync("Services.signIn")
        // Signed in, sharing to an unknown id fails with a message starting "Failed to update
        // Tournament.".
        assertTrue(tournamentCall("share", update).getString("msg").startsWith("Failed to update Tournament."))
        val invalid = tournamentCall("postScore", JSONObject().put("score", 20))
        // Without a tournamentId, the validation message reports each field, and no tournamentList
        // is added.
        assertEquals("Unable to update Tournament. Valid Score: true Valid tournamentId: false", invalid.getString("msg"))
        assertFalse(invalid.has("tournamentList"))
    }

    @Test
    fun contextsAreChosenAndCreatedForThePlayer() {
        launch()
        // Both context calls need a connection.
        assertEquals("No internet connection", (callAsync("Context.chooseContext") as JSONObject).getString("msg"))
        assertEquals("No internet connection", (callAsync("Context.createContext", JSONObject().put("playerId", "p2")) as JSONObject).getString("msg"))
        online()
        val chosen = callAsync("Context.chooseContext") as JSONObject
        assertTrue(chosen.getBoolean("success"))
        // The answered contextId is the SDK's current gaming context.
        assertEquals(GamingContext.getCurrentGamingContext()?.contextID, chosen.getString("contextId"))

        val created = callAsync("Context.createContext", JSONObject().put("playerId", "p2")) as JSONObject
        assertTrue(created.getBoolean("success"))
        val context = GamingContext.getCurrentGamingContext()!!
        assertEquals(context.contextID, created.getString("contextId"))
        // The created context holds exactly the requested player.
        assertEquals(listOf("p2"), context.playerIds)
    }
}
