/*
 * Shows a list of PlayerDetailGridModel rows in a RecyclerView, with one inflated
 * row_palyer_deatil view per item. onBindViewHolder copies the five string fields of the item at
 * each position into that row's text views. setData swaps in a whole new list and redraws every
 * row.
 */
package com.calroza.sports.ui.playerdetail.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calroza.sports.R
import com.calroza.sports.ui.playerdetail.model.PlayerDetailGridModel
import kotlinx.android.synthetic.main.row_palyer_deatil.view.*

class PlayerDetailGridAdapter(var playerdetails: ArrayList<PlayerDetailGridModel>) : RecyclerView.Adapter<PlayerDetailGridAdapter.PlayerDetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): PlayerDetailViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, but passing parent
        // still resolves the row's layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_palyer_deatil, parent, false)
        return PlayerDetailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return playerdetails.size
    }


    class PlayerDetailViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)
    // Keeps the given list reference rather than a copy, so later changes to detailList show here
    // after the next redraw.
    fun setData(detailList: ArrayList<PlayerDetailGridModel>) {
        playerdetails = detailList
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(viewholder: PlayerDetailViewHolder, position: Int) {
        val model = playerdetails[position]
        viewholder.itemView.tv_match_name.text = model.title
        viewholder.itemView.tv_colmn_one_match.text = model.matches
        viewholder.itemView.tv_colmn_two_run_balls.text = model.runsballs
        viewholder.itemView.tv_colmn_three_fifty_wkts.text = model.fiftyswickets
        viewholder.itemView.tv_colmn_four_hundred_econ.text = model.hundredsecon
    }


}
