// A plain stand-in for FirebaseApp, which can't be had here: it keeps the application context
// for the other Firebase stand-ins.
package com.google.firebase

import android.content.Context

object FirebaseApp {
    var context: Context? = null

    fun initializeApp(context: Context) {
        this.context = context.applicationContext
    }
}
