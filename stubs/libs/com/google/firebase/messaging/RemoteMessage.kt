// A plain stand-in for Firebase's RemoteMessage, which can't be had here: the message's data.
package com.google.firebase.messaging

class RemoteMessage(private val data: Map<String, String>) {
    fun getData(): Map<String, String> = data
}
