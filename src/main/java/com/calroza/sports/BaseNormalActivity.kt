/*
 * Lighter base activity with no shell layout, session broadcast or lock check. It offers a
 * one-button alert that is not tracked, so repeated calls stack dialogs, plus helpers that show a
 * view or hide it with GONE so it takes no space.
 */
package com.calroza.sports

import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View

open class BaseNormalActivity : AppCompatActivity() {

    fun alert(message: String) {
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("Okay") { dialog, which ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hideView(view: View) {
        view.visibility = View.GONE
    }
}
