// A plain stand-in for Play services' Task, which can't be had here: a task that is already
// complete, so a listener added to it runs at once.
package com.google.android.gms.tasks

class Task<TResult>(val isSuccessful: Boolean, val result: TResult?) {

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        listener.onComplete(this)
        return this
    }
}
