// A plain stand-in for FirebaseInstanceId, which can't be had here. The device token is made once
// per install (a random UUID) and kept in the stand-in's own SharedPreferences file
// "firebase_instance_id"; the task fails before FirebaseApp.initializeApp has run.
package com.google.firebase.iid

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor() {

    class InstanceIdResult(val token: String)

    val instanceId: Task<InstanceIdResult>
        get() {
            val context = FirebaseApp.context ?: return Task(false, null)
            val store = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
            val token = store.getString("token", null) ?: UUID.randomUUID().toString().also {
                store.edit().putString("token", it).apply()
            }
            return Task(true, InstanceIdResult(token))
        }

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance(): FirebaseInstanceId = instance
    }
}
