/*
 * Shows a fixed two-row expandable list, Cricket then Football, and each row nests a SeriesAdapter
 * built from the map entry under "cricket" or "football". isExpanded holds one flag per row, and
 * at bind time that flag picks the logo variant, name colour, arrow and child list visibility.
 * Each time a view holder is created, the saved sport type from prefs resets the flags so only the
 * matching row is open. Tapping a row header toggles its flag and rebinds every row.
 */
package com.calroza.sports.ui.sports_and_series.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.responses.serieslist.SeriesObject

import java.util.HashMap

class SportsAdapter(
    var context: Context,
    var sportsAndSeriesMap: HashMap<String, List<SeriesObject>>
) : RecyclerView.Adapter<SportsAdapter.SportsAdapterViewHolder>() {
    /**
     * This order fixes the indices used everywhere else: 0 for cricket and 1 for football,
     * matching isExpanded and the position cases in onBindViewHolder.
     */
    val sports = arrayOf(
        "Cricket",
        "Football"

    )
    /**
     * One flag per entry in sports; cricket starts open.
     */
    val isExpanded = arrayOf(true, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SportsAdapterViewHolder {


        // A missing sports type leaves the current expansion state untouched
        OlamSportsApplication.prefs!!.sportsType?.let { sportsType ->
            when (sportsType) {
                "cricket" -> {
                    setSportsRowExpandedFor(0)
                }
                "football" -> {
                    setSportsRowExpandedFor(1)
                }
                else -> {
                    // Any unknown sport type falls back to opening the cricket row.
                    setSportsRowExpandedFor(0)
                }
            }
        }

        val context = parent.context
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.sports_and_series_list_parent, parent, false)
        return SportsAdapterViewHolder(view)
    }

    /**
     * Sets exactly one flag true; index 1 gives [false, true], and an index outside 0..1 clears
     * every flag.
     */
    private fun setSportsRowExpandedFor(index: Int) {
        for (i in 0 until isExpanded.size) {
            if (i == index) {
                isExpanded[i] = true
            } else {
                isExpanded[i] = false
            }
        }
    }


    override fun getItemCount(): Int {

        // Always two rows, whatever keys the map holds.
        return sports.size
    }

    override fun onBindViewHolder(holder: SportsAdapterViewHolder, position: Int) {
        holder.sportName.text = sports[position]
        // A new layout manager and child adapter are made on every bind, so the nested list
        // reflects the map and the saved series at that moment.
        holder.childView.layoutManager = LinearLayoutManager(context)
        when (position) {
            0 -> {
                // This plain logo is overwritten further down by the expanded or collapsed branch.
                holder.sportImage.setImageResource(R.drawable.ic_cricket_logo)
                // A missing map key passes null, which makes SeriesAdapter show its single "Coming
                // Soon" row.
                holder.childView.adapter =
                    SeriesAdapter(sportsAndSeriesMap["cricket"], context, "cricket")
            }
            1 -> {
                holder.sportImage.setImageResource(R.drawable.ic_football_logo)
                holder.childView.adapter =
                    SeriesAdapter(sportsAndSeriesMap["football"], context, "football")
            }
        }


        holder.mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only this row toggles and the other keeps its state, so both rows can be open at
                // once; notifyDataSetChanged then rebinds all rows and rebuilds their child
                // adapters.
                isExpanded[position] = !isExpanded[position]
                notifyDataSetChanged()
            }
        })


        // Expanded rows get the selected logo, a green name, an up arrow and a visible child list;
        // collapsed rows get the plain logo, a white name, a down arrow and a gone child list.
        if (isExpanded[position]) {
            when (position) {
                0 -> {
                    holder.sportImage.setImageResource(R.drawable.ic_cricket_logo_selected)
                }
                1 -> {
                    holder.sportImage.setImageResource(R.drawable.ic_football_logo_selected)
                }
            }
            holder.sportName.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorBrightGreen
                )
            )
            holder.arrow.setImageResource(R.drawable.up_arrow)

            holder.childView.visibility = View.VISIBLE
        } else {
            when (position) {
                0 -> {
                    holder.sportImage.setImageResource(R.drawable.ic_cricket_logo)
                }
                1 -> {
                    holder.sportImage.setImageResource(R.drawable.ic_football_logo)
                }
            }
            holder.sportName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            holder.arrow.setImageResource(R.drawable.down_arrow)
            holder.childView.visibility = View.GONE
        }
    }

    /**
     * Holds the row header views and the nested RecyclerView that receives a SeriesAdapter on each
     * bind.
     */
    class SportsAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mView = view
        val sportName: TextView = view.findViewById(R.id.sports_name)
        val childView: RecyclerView = view.findViewById(R.id.child_recycler_view)
        val sportImage: ImageView = view.findViewById(R.id.sports_logo)
        val arrow: ImageView = view.findViewById(R.id.arrowIV)

    }
}
