/*
 * Shows a numbered list of players in a RecyclerView, with each row giving the player's place,
 * name and photo, and opens a detail screen when a row is tapped. The player list and a flag URL
 * come in through the constructor. onBindViewHolder reads one PlayerObject per position, fills
 * that row's views and sets a click that sends the player id and flag URL to PlayerDetailActivity.
 */
package com.calroza.sports.ui.scorecard.fragments.teams

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.R
import com.calroza.sports.ui.playerdetail.PlayerDetailActivity
import com.calroza.sports.ui.scorecard.model.PlayerObject
import de.hdodenhof.circleimageview.CircleImageView

class TeamMemberAdapter(dataset: List<PlayerObject>, flagUrl: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed unchanged to the detail screen for every row.
     */
    var flagUrl: String = flagUrl
    var mDataSet: List<PlayerObject> = dataset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The adapter keeps RecyclerView's default view type of 0, and both branches inflate the
        // same layout, so each row gets a TeamMemberName holder.
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_team_member_name,
                    parent, false
                )
                TeamMemberName(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.row_team_member_name,
                        parent,
                        false
                    )
                TeamMemberName(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    override fun onBindViewHolder(viewholder: RecyclerView.ViewHolder, position: Int) {

        val playerObject = mDataSet[position]

        val tvPlayerNo = viewholder.itemView.findViewById<TextView>(R.id.tvPlayerNo)
        // Numbering starts at one, so position 0 shows 1.
        tvPlayerNo.text = (position + 1).toString()

        val tvPlayerName = viewholder.itemView.findViewById<TextView>(R.id.tvPlayerName)
        tvPlayerName.text = playerObject.player_id + " - " + playerObject.player_name

        // A non-null name overwrites the combined id and name text set just above.
        if (playerObject.player_name != null) {
            viewholder.itemView.findViewById<TextView>(R.id.tvPlayerName).text =
                playerObject.player_name
        }


        val context = viewholder.itemView.context
        // A missing or empty id passes an empty string for the image. Otherwise isNullOrEmpty has
        // already ruled out null, so the !! below holds.
        if (playerObject.player_id.isNullOrEmpty()) {
            AppSpecificMethods.SetPlayerImage(context, viewholder.itemView.findViewById<CircleImageView>(R.id.iv_img_player), "")
        } else {
            AppSpecificMethods.SetPlayerImage(
                context,
                viewholder.itemView.findViewById<CircleImageView>(R.id.iv_img_player),
                playerObject.player_id!!
            )
        }

        // The listener is set again on each bind, so a recycled row opens the player it now shows.
        viewholder.itemView.setOnClickListener {
            val context1 = viewholder.itemView.context
            val intent = Intent(context1, PlayerDetailActivity::class.java)
            intent.putExtra(UIConstants.PlayerID, playerObject.player_id)
            intent.putExtra(UIConstants.FLAGURL, flagUrl)
            viewholder.itemView.context.startActivity(intent)
        }
    }

    class TeamMemberName(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPlayerNo : TextView = itemView.findViewById(R.id.tvPlayerNo)
        val tvPlayerName : TextView = itemView.findViewById(R.id.tvPlayerName)
    }

    class TeamMemberTitle(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
