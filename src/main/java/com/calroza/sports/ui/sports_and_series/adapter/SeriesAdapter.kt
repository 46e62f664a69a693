/*
 * Lists the series of one sport and, on a tap, saves the chosen series id, sport type and short
 * name into the app's prefs, then closes the hosting screen. selectedSeriesId is read from prefs
 * when view holders are created, and binding uses it to colour the saved series green and the rest
 * white. A null list shows one "Coming Soon" row that ignores taps. After a tap, if
 * UIConstants.isFromSplash is set, the flag is cleared and DashboardActivity is started; otherwise
 * the activity returns RESULT_OK with the extra "result" set to 1.
 */
package com.calroza.sports.ui.sports_and_series.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.responses.serieslist.SeriesObject
import com.calroza.sports.ui.dashboard.DashboardActivity
import com.calroza.sports.ui.sports_and_series.SportsAndSeriesActivity

class SeriesAdapter(
    var seriesList: List<SeriesObject>?,
    var context: Context,
    var sportstype: String
) :
    RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder>() {

    /**
     * Id of the series saved in prefs; it stays -1 until the first view holder is created, so no
     * row matches before then.
     */
    var selectedSeriesId: Int=-1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder {
        // Re-read on each view holder creation, so rows bound afterwards compare against the
        // latest saved series.
        selectedSeriesId = OlamSportsApplication.prefs!!.seriesId
        val context = parent.context
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.sports_and_series_list_child, parent, false)
        return SeriesViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list still yields one row, which onBindViewHolder fills with the "Coming Soon"
        // placeholder; an empty list yields zero rows.
        return seriesList?.size ?: 1
    }


    override fun onBindViewHolder(holder: SeriesViewHolder, position: Int) {

        if (seriesList == null) {
            holder.seriesName.text = "Coming Soon"
        } else {
            // A row whose id is null keeps whatever text and colour its recycled holder last had.
            seriesList!![position].id?.let {

                // The id is converted to Int before comparing; with selectedSeriesId 12, only the
                // row whose id converts to 12 turns green.
                if (it.toInt() == selectedSeriesId) {
                    holder.seriesName.setTextColor(ContextCompat.getColor(context, R.color.colorBrightGreen))

                } else holder.seriesName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))


                holder.seriesName.text = seriesList!![position].name
            }
        }

        holder.mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The placeholder text marks the null-list row, so taps on it do nothing.
                if (holder.seriesName.text != "Coming Soon") {
                    OlamSportsApplication.prefs!!.seriesId = seriesList!![position].id!!.toInt()
                    OlamSportsApplication.prefs!!.sportsType = sportstype
                    OlamSportsApplication.prefs!!.seriesName = seriesList!![position].shortName!!
                    // The adapter's context is cast here, so a context of any other type throws
                    // ClassCastException on tap.
                    val sportsAndSeriesActivity = context as SportsAndSeriesActivity
                    // Clearing the flag sends later selections down the result branch instead of
                    // opening the dashboard again.
                    if (UIConstants.isFromSplash) {
                        UIConstants.isFromSplash = false
                        sportsAndSeriesActivity.startActivity(
                            Intent(
                                sportsAndSeriesActivity,
                                DashboardActivity::class.java
                            )
                        )
                        sportsAndSeriesActivity.finish()
                    } else {

                        val intent = Intent()
                        intent.putExtra("result", 1)
                        sportsAndSeriesActivity.setResult(Activity.RESULT_OK, intent)
                        sportsAndSeriesActivity.finish()
                    }
                }
            }
        })


    }

    class SeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mView = view
        val seriesName: TextView = view.findViewById(R.id.seriesTV)
    }

}
