/*
 * Lazily created, process-wide holder for a current date string. getInstance builds the object on
 * its first call, and setSessionInstance replaces the shared object for every later caller.
 */
package com.calroza.sports

class SessionStorage private constructor() {

    var currentDate: String? = null

    companion object {

        private var SessionInstance: SessionStorage? = null

        fun getInstance(): SessionStorage {
            if (SessionInstance == null) {
                SessionInstance = SessionStorage()
            }
            return SessionInstance!!
        }


    }

    fun setSessionInstance(instance: SessionStorage) {
        SessionInstance = instance
    }


}
