// Stand-in for the Facebook SDK's gaming services: the friend finder, contexts and tournaments live in
// memory for the process, and each dialog answers its registered callback at once.
package com.facebook.gamingservices

import android.app.Activity
import bolts.TaskCompletionSource
import com.facebook.FacebookException
import com.facebook.gamingservices.model.ContextChooseContent
import com.facebook.gamingservices.model.ContextCreateContent
import com.facebook.internal.FacebookDialogBase
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

class FriendFinderDialog(activity: Activity) : FacebookDialogBase<FriendFinderDialog.Result>(activity) {
    class Result

    fun show() {
        // Succeeds at once with no UI; the SDK opens the friend finder.
        callback?.onSuccess(Result())
    }
}

/** A context: the players it was made for. The one last made or chosen is the current one. */
class GamingContext(val contextID: String, val playerIds: List<String>) {
    companion object {
        private var currentGamingContext: GamingContext? = null

        fun getCurrentGamingContext() = currentGamingContext

        internal fun switchTo(context: GamingContext) = context.also { currentGamingContext = it }
    }
}

class ContextChooseDialog(activity: Activity) : FacebookDialogBase<ContextChooseDialog.Result>(activity) {
    class Result(val contextID: String?)

    /** Chooses the current context, or a new one of the player alone when there is none. */
    fun show(content: ContextChooseContent) {
        /**
         * The content's filters and sizes are ignored, unlike the SDK's chooser.
         */
        val context = GamingContext.getCurrentGamingContext() ?: GamingContext.switchTo(GamingContext(UUID.randomUUID().toString(), emptyList()))
        callback?.onSuccess(Result(context.contextID))
    }
}

class ContextCreateDialog(activity: Activity) : FacebookDialogBase<ContextCreateDialog.Result>(activity) {
    class Result(val contextID: String?)

    fun show(content: ContextCreateContent) {
        val playerId = content.suggestedPlayerID
        if (playerId.isNullOrEmpty()) return callback?.onError(FacebookException("A context needs a suggested player")) ?: Unit
        callback?.onSuccess(Result(GamingContext.switchTo(GamingContext(UUID.randomUUID().toString(), listOf(playerId))).contextID))
    }
}

class Tournament(val identifier: String, val title: String?, val payload: String?, val expiration: String?) {
    var score: Number? = null
        internal set
}

class TournamentConfig private constructor() {
    class Builder {
        fun build() = TournamentConfig()
    }
}

class TournamentFetcher {
    fun fetchTournaments() = TaskCompletionSource<List<Tournament>>().apply { setResult(tournaments.toList()) }

    internal companion object {
        val tournaments = ArrayList<Tournament>()
    }
}

class TournamentUpdater {
    fun update(tournament: Tournament, score: Number): TaskCompletionSource<Boolean>? {
        // Always succeeds without the server the SDK posts to.
        tournament.score = score
        return TaskCompletionSource<Boolean>().apply { setResult(true) }
    }
}

class TournamentShareDialog(activity: Activity) : FacebookDialogBase<TournamentShareDialog.Result?>(activity) {
    class Result(val tournamentID: String?)

    /** Creates a tournament, open for a week, with the player's first score. */
    fun show(score: Number, config: TournamentConfig) {
        val tournament = Tournament(UUID.randomUUID().toString(), "Tournament", null, Instant.now().plus(7, ChronoUnit.DAYS).toString())
        TournamentFetcher.tournaments.add(tournament)
        show(score, tournament)
    }

    fun show(score: Number, tournament: Tournament) {
        tournament.score = score
        callback?.onSuccess(Result(tournament.identifier))
    }
}
