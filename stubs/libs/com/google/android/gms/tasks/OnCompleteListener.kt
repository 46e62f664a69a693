// A plain stand-in for Play services' OnCompleteListener, which can't be had here.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
