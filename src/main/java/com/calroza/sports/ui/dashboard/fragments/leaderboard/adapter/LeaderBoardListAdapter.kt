/*
 * Renders a leaderboard as a RecyclerView list, one row per User. onCreateViewHolder inflates the
 * row layout, and onBindViewHolder styles the row by position, then fills the name, country, score
 * and rank fields. It also loads the photo with Glide, using the cookies stored in the application
 * prefs as a Cookie header. The view holder keeps only the context, so every bind looks up its
 * child views with findViewById.
 */
package com.calroza.sports.ui.dashboard.fragments.leaderboard.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.ui.dashboard.fragments.leaderboard.model.User

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat

class LeaderBoardListAdapter(var listOfUsers: ArrayList<User>) :
    RecyclerView.Adapter<LeaderBoardListAdapter.LeaderBoardListViewHolder>() {
    /**
     * Keeps at most one fractional digit and drops a trailing zero, so 12.34 shows as "12.3" and
     * 7.0 as "7".
     */
    val decimalFormat = DecimalFormat("#.#")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderBoardListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.leader_board_list_row, parent, false)
        return LeaderBoardListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfUsers.size
    }

    override fun onBindViewHolder(viewHolder: LeaderBoardListViewHolder, position: Int) {
        val user = listOfUsers[position]

        // Rows are recycled, so both branches set the icon visibility and the card colour, undoing
        // whatever an earlier bind left. Only row 0 shows ic_you_icon and the green background.
        if (position == 0) {
            viewHolder.itemView.findViewById<ImageView>(R.id.ic_you_icon).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<CardView>(R.id.card_bg)
                .setCardBackgroundColor(viewHolder.context.resources.getColor(R.color.colorTransparentBg_green))
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.ic_you_icon).visibility = View.GONE
            viewHolder.itemView.findViewById<CardView>(R.id.card_bg)
                .setCardBackgroundColor(viewHolder.context.resources.getColor(R.color.colorTransparentBg_card))
            viewHolder.itemView.findViewById<TextView>(R.id.nameTV)
                .setTextColor(viewHolder.context.resources.getColor(R.color.colorWhite))
            viewHolder.itemView.findViewById<TextView>(R.id.countryTV)
                .setTextColor(viewHolder.context.resources.getColor(R.color.colorWhite))
            viewHolder.itemView.findViewById<TextView>(R.id.scoreTV)
                .setTextColor(viewHolder.context.resources.getColor(R.color.colorWhite))
            viewHolder.itemView.findViewById<TextView>(R.id.rankTV)
                .setTextColor(viewHolder.context.resources.getColor(R.color.colorWhite))
        }
        // Placeholders are written first. Any non-null value set further down replaces them; a
        // score that is not a number shows the placeholder.
        if (user.name.isNullOrEmpty()) {
            viewHolder.itemView.findViewById<TextView>(R.id.nameTV).text = "--"
        }
        if (user.country.isNullOrEmpty()) {
            viewHolder.itemView.findViewById<TextView>(R.id.countryTV).text = "--"
        }
        if (user.score.isNullOrEmpty()) {
            viewHolder.itemView.findViewById<TextView>(R.id.scoreTV).text = "--"
        }
        if (user.rank.isNullOrEmpty()) {
            viewHolder.itemView.findViewById<TextView>(R.id.rankTV).text = "-"
        }
        user.name?.let { viewHolder.itemView.findViewById<TextView>(R.id.nameTV).text = it }
        user.country?.let { viewHolder.itemView.findViewById<TextView>(R.id.countryTV).text = it }
        user.score?.let { viewHolder.itemView.findViewById<TextView>(R.id.scoreTV).text = it.toDoubleOrNull()?.let { score -> decimalFormat.format(score) } ?: "--" }
        user.rank?.let {
            // The rank is trimmed before the check, so " 0 " also shows "-" like a missing rank.
            // Any other value, such as " 3", is shown trimmed as "3".
            if (it.trim()=="0") {
                viewHolder.itemView.findViewById<TextView>(R.id.rankTV).text = "-"
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.rankTV).text = it.trim()
            }
        }
        // A non-null URL goes through Glide, where ic_leader_board is also the error drawable. A
        // null URL sets that drawable directly.
        user.imageUrl?.let {
            setProfilePicture(
                viewHolder.itemView.context,
                viewHolder.itemView.findViewById(R.id.photoIV),
                it
            )
        } ?: run {
            viewHolder.itemView.findViewById<CircleImageView>(R.id.photoIV).setImageDrawable(
                viewHolder.itemView.context.getDrawable(
                    R.drawable.ic_leader_board
                )
            )
        }
    }

    private fun setProfilePicture(
        context: Context,
        userImageView: CircleImageView,
        imageUrl: String
    ) {
        // prefs!! throws if the prefs are still null, and the cast throws if cookiesToken is not a
        // HashSet. The set's iteration order sets the order of the cookies in the header.
        val set = OlamSportsApplication.prefs!!.cookiesToken as HashSet<String>
        var modifiedCookieString = ""
        // Join the name=value part of every stored cookie into a single Cookie header
        for (cookie in set) {
            if (modifiedCookieString.isNotEmpty()) {
                // Only the part before the first ";" of each cookie is kept, and parts are joined
                // with ";" and no space. For example, "a=1; Path=/" and "b=2; HttpOnly" become
                // "a=1;b=2". An empty set leaves the header value empty.
                modifiedCookieString += ";" + cookie.split(";")[0]
            } else {
                modifiedCookieString += cookie.split(";")[0]
            }
        }
        val glideOptions = RequestOptions().error(R.drawable.ic_leader_board)
        // The base URL comes from the sports.files.url system property, with a fixed fallback.
        // imageUrl is appended without a separator, so it must be a path relative to that base.
        Glide.with(context)
            .load(
                GlideUrl(
                    System.getProperty("sports.files.url", "https://files.service.example/api/file/downloadFile/") + imageUrl,
                    LazyHeaders.Builder()
                        .addHeader("Cookie", modifiedCookieString)
                        .build()
                )
            )
            .apply(glideOptions)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide go on with its default handling, which here shows
                    // the error drawable set in glideOptions.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide put the loaded drawable into the target view
                    // itself.
                    return false
                }
            })
            .into(userImageView)
    }

    /**
     * Holds only the context of the row view, used for resources and for loading images.
     */
    class LeaderBoardListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var context = view.context
    }
}
