/*
 * Tournament description in which only tournamentId is required; endTime, payload and title are
 * nullable and default to empty strings.
 */
package com.dordalix.bubbleshooterpro.bridges.types

import com.dordalix.core.utils.reflection.annotations.SerializeField

data class FBTournament(
        @SerializeField
        val tournamentId: String,
        @SerializeField
        val endTime: String? = "",
        @SerializeField
        val payload: String? = "",
        @SerializeField
        val title: String? = ""
)
