/*
 * Lists one team's players as rows showing the name, the team logo and a selected check mark.
 * Tapping a row returns that player to the hosting ChoosePlayerActivity as its result and closes
 * that activity.
 */
package com.calroza.sports.ui.scorecard.chooseplayer.adapter

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.R
import com.calroza.sports.ui.scorecard.chooseplayer.ChoosePlayerActivity
import com.calroza.sports.ui.scorecard.model.PlayerObject

class ChoosePlayerAdapter(var players: List<PlayerObject>) : RecyclerView.Adapter<ChoosePlayerAdapter.PlayerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        return PlayerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_choose_player_name, parent, false))
    }

    override fun getItemCount(): Int = players.size

    override fun onBindViewHolder(viewholder: PlayerViewHolder, position: Int) {

        val player = players[position]
        viewholder.itemView.findViewById<TextView>(R.id.tvPlayerName).text = player.player_name
        // The row's player goes back under UIConstants.PLAYEROBJECT with RESULT_OK, and finish()
        // then returns control to whoever started the activity.
        viewholder.itemView.setOnClickListener {
            val intent = Intent()
            intent.putExtra(UIConstants.PLAYEROBJECT, player)
            viewholder.activity.setResult(Activity.RESULT_OK, intent)
            viewholder.activity.finish()
        }

        if (player.teamLogo != null) {
            AppSpecificMethods.setImageIntoView(viewholder.itemView.context, viewholder.itemView.findViewById(R.id.team_logo), player.teamLogo!!)
        }
        // For an empty logo string both branches run, and the flag drawable is set last.
        if (player.teamLogo.isNullOrEmpty()) {
            viewholder.itemView.findViewById<ImageView>(R.id.team_logo).setImageDrawable(viewholder.itemView.context.getDrawable(R.drawable.ic_flag))
        }

        // Both branches set visibility because recycled holders keep whatever the previous row
        // left there.
        if (player.isSelected) {
            viewholder.itemView.findViewById<ImageView>(R.id.ivSelectedPlayer).visibility = View.VISIBLE
        } else {
            viewholder.itemView.findViewById<ImageView>(R.id.ivSelectedPlayer).visibility = View.GONE
        }
    }

    class PlayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Inflation uses the parent's context, so this cast throws unless the RecyclerView sits
         * inside a ChoosePlayerActivity.
         */
        val activity: ChoosePlayerActivity = itemView.context as ChoosePlayerActivity
    }
}
