/*
 * Fills a RecyclerView with rows inflated from cricket_match_list_row. The count is fixed at 4,
 * and onBindViewHolder sets nothing, so each row shows the layout as inflated.
 */
package com.calroza.sports.ui.choosematch.fragments.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calroza.sports.R

class CricketMatchListAdapter : RecyclerView.Adapter<CricketMatchListAdapter.CricketMatchViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): CricketMatchViewHolder {
        val context = parent.context
        val inflator = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        val view: View = inflator.inflate(R.layout.cricket_match_list_row, parent, false)
        return CricketMatchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return 4
    }

    override fun onBindViewHolder(viewholder: CricketMatchViewHolder, position: Int) {
    }


    /**
     * Holds only the row view and looks up no child views.
     */
    class CricketMatchViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
