/*
 * Shows the cricket page as a vertically scrolling list built entirely in code. onCreateView
 * creates a RecyclerView with a linear layout manager and a CricketMatchListAdapter, and no layout
 * file is inflated.
 */
package com.calroza.sports.ui.choosematch.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calroza.sports.ui.choosematch.fragments.adapter.CricketMatchListAdapter

/**
 * The cricket page of ChooseMatchActivity: a list of the match rows.
 */
class CricketFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        // A new adapter is made on each call, so the rows are rebuilt whenever the fragment's view
        // is recreated.
        recyclerView.adapter = CricketMatchListAdapter()
        return recyclerView
    }
}
