// Stand-in for Firebase Cloud Messaging: the token is made once per process and handed out as a gms Task.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * A new token is made for each process; the real token persists across restarts.
     */
    private val tokenValue = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Tasks.forResult(tokenValue)

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
