/*
 * Shows the FAQ screen under a fixed title, with a back handler that takes a View.
 */
package com.calroza.sports.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.calroza.sports.BaseActivity
import com.calroza.sports.R

class FAQActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMainContentView(R.layout.activity_faq)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "FAQ"
    }

    /**
     * Takes a View so that a layout click attribute can call it.
     */
    fun onBackPress(view: View) {
        onBackPressed()
    }
}
