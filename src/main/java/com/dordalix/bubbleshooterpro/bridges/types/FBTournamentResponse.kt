/*
 * Reply passed to JavaScript by TournamentBridge: msg and status give the outcome, tournament
 * holds a serialized FBTournament, and tournamentList may be null.
 */
package com.dordalix.bubbleshooterpro.bridges.types

import com.dordalix.core.utils.reflection.annotations.SerializeField

import org.json.JSONObject

data class FBTournamentResponse(
        @SerializeField
        val msg: String,
        @SerializeField
        val status: Boolean,
        @SerializeField
        val tournament: JSONObject,
        @SerializeField
        val tournamentList: JSONObject?
)
