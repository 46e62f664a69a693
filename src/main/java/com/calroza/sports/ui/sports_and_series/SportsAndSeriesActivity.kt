/*
 * Shows the sports-and-series screen, whose header cards expand or collapse each sport's section.
 * On creation it asks SeriesViewModel for cricket series and observes its loading, data and error
 * LiveData. When data arrives it fills the cricket RecyclerView with a SeriesAdapter. Section
 * state lives only in view visibility.
 */
package com.calroza.sports.ui.sports_and_series

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseActivity
import com.calroza.sports.R
import com.calroza.sports.responses.serieslist.SeriesObject
import com.calroza.sports.ui.sports_and_series.adapter.SeriesAdapter
import com.calroza.sports.ui.sports_and_series.viewmodel.SeriesViewModel
import com.calroza.sports.utils.NetworkUtils

class SportsAndSeriesActivity : BaseActivity() {

  private var seriesViewModel: SeriesViewModel? = null
  /**
   * Caches series lists keyed by sport name, and the data observer writes the cricket entry.
   */
  private val sportsAndSeriesMap = HashMap<String, List<SeriesObject>?>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Fetched before the load request and observer setup so that getSeriesDetailBySport and
    // attachObserver find a non-null view model.
    seriesViewModel = ViewModelProviders.of(this).get(SeriesViewModel::class.java)
    setMainContentView(R.layout.activity_sports_n_series)
    // Hides the back arrow but keeps its space (INVISIBLE, not GONE) when UIConstants.isFromSplash
    // is set.
    if (UIConstants.isFromSplash) {
      findViewById<ImageView>(R.id.back_button).visibility = View.INVISIBLE
    } else {
      findViewById<ImageView>(R.id.back_button).visibility = View.VISIBLE
    }
    toolbarSetup()

    // Requesting before observing loses nothing, because LiveData keeps the latest value and
    // delivers it once the activity is started, after the layout manager below is set.
    getSeriesDetails()
    attachObserver()
    setUpCricketListLayout()

    findViewById<CardView>(R.id.cricket_header).setOnClickListener {
      // The list's own visibility is the open/closed flag. A visible list is collapsed with the
      // plain logo, white title and down arrow, and otherwise it is expanded with the selected
      // styling.
      if (findViewById<RecyclerView>(R.id.rv_cricket_list).visibility == View.VISIBLE) {
        findViewById<ImageView>(R.id.cricket_sports_logo).setImageResource(R.drawable.ic_cricket_logo)
        findViewById<TextView>(R.id.cricket_sports_name).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<ImageView>(R.id.cricket_arrowIV).setImageResource(R.drawable.down_arrow)
        findViewById<RecyclerView>(R.id.rv_cricket_list).visibility = View.GONE
      } else {
        findViewById<ImageView>(R.id.cricket_sports_logo).setImageResource(R.drawable.ic_cricket_logo_selected)
        findViewById<TextView>(R.id.cricket_sports_name).setTextColor(resources.getColor(R.color.colorAccent))
        findViewById<ImageView>(R.id.cricket_arrowIV).setImageResource(R.drawable.up_arrow)
        findViewById<RecyclerView>(R.id.rv_cricket_list).visibility = View.VISIBLE
      }
    }

    findViewById<CardView>(R.id.football_header).setOnClickListener {
      // Works like the cricket toggle, but the coming-soon card's visibility is the flag and there
      // is no arrow to swap.
      if (findViewById<CardView>(R.id.football_coming_soon).visibility == View.VISIBLE) {
        findViewById<ImageView>(R.id.football_sports_logo).setImageResource(R.drawable.ic_football_logo)
        findViewById<TextView>(R.id.football_sports_name).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<CardView>(R.id.football_coming_soon).visibility = View.GONE
      } else {
        findViewById<ImageView>(R.id.football_sports_logo).setImageResource(R.drawable.ic_football_logo_selected)
        findViewById<TextView>(R.id.football_sports_name).setTextColor(resources.getColor(R.color.colorAccent))
        findViewById<CardView>(R.id.football_coming_soon).visibility = View.VISIBLE
      }
    }
  }

  private fun getSeriesDetails() {
    getSeriesDetailBySport("cricket")
  }

  private fun attachObserver() {
    seriesViewModel?.run {
      this.isLoading.observe(this@SportsAndSeriesActivity, Observer { isLoading ->
        if (isLoading != null) {
          if (isLoading) {
            showProgress()
          } else {
            hideprogress()
          }
        }
      })
      this.seriesData.observe(this@SportsAndSeriesActivity, Observer { seriesList ->
        if (seriesList != null) {
          sportsAndSeriesMap["cricket"] = seriesList.entityList
          findViewById<RecyclerView>(R.id.rv_cricket_list).adapter = SeriesAdapter(seriesList.entityList, this@SportsAndSeriesActivity, "cricket")
        }
      })
      this.apiError.observe(this@SportsAndSeriesActivity, Observer {
        if (it != null) {
          alert(it)
        }
      })
    }
  }

  private fun setUpCricketListLayout() {
    findViewById<RecyclerView>(R.id.rv_cricket_list).layoutManager = LinearLayoutManager(this@SportsAndSeriesActivity)
  }

  private fun toolbarSetup() {
    findViewById<TextView>(R.id.tv_title).text = getString(R.string.sportsAndSeries)
  }

  fun onBackPress(view: View) {
    onBackPressed()
  }

  fun getSeriesDetailBySport(type: String) {
    // Without a network, makeLoading and loadSeries are never called, so only the alert appears.
    if (NetworkUtils.isNetworkAvailable()) {
      seriesViewModel?.makeLoading()
      seriesViewModel?.loadSeries(type)
    } else {
      alert(UIConstants.internetErrorRespose)
    }
  }
}
