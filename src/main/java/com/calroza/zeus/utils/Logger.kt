/*
 * Forwards error and info messages to android.util.Log; the one-argument e always logs under its
 * fixed tag.
 */
package com.calroza.zeus.utils

import android.util.Log

class Logger {
    companion object {
        private const val TAG = "Zeus"

        fun e(message: String) {
            Log.e(TAG, message)
        }

        fun e(tag: String, message: String) {
            Log.e(tag, message)
        }

        fun i(tag: String, message: String) {
            Log.i(tag, message)
        }
    }
}
