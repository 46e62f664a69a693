/*
 * Shows one match's scorecard in a tabbed pager and passes loaded score data to the tab receivers
 * that have registered. onCreate builds the pager from intent extras, sets the title, gets the
 * view model, observes its loading and data streams, and then requests the scorecard. Each
 * ScoreDetail the view model emits is cached in scorecardData and forwarded to the scorecard,
 * teams and prediction listeners set through the setter methods.
 */
package com.calroza.sports.ui.scorecard

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseActivity
import com.calroza.sports.R
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.scorecard.adapter.ScorecardPagerAdapter
import com.calroza.sports.ui.scorecard.model.ScoreDetail
import com.calroza.sports.ui.scorecard.viewmodel.ScoreCardActivityViewModel
import com.calroza.sports.utils.NetworkUtils
import com.calroza.zeus.utils.DateUtil
import kotlinx.android.synthetic.main.activity_scorecard.*

class ScoreCardActivity : BaseActivity() {

  var scorecardData: ScoreDetail?=null

  var scoreCardViewModel: ScoreCardActivityViewModel?=null
  var scorecardlistener: ScoreCardListener?=null
  var teamsListener: TeamsListener?=null
  var predicitonListener: PredictionListener?=null

  var matchId:String?=null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setMainContentView(R.layout.activity_scorecard)
    setUpTabViewWithPager()
    toolbarSetup()
    // attachObserver and GetScoreCardDetails both do nothing through ?.let while this is null, so
    // it must be set before either runs.
    scoreCardViewModel = ViewModelProviders.of(this).get(ScoreCardActivityViewModel::class.java)
    attachObserver()
    GetScoreCardDetails()

  }

  private fun attachObserver() {
    scoreCardViewModel?.let {
      it.isLoading.observe(this, Observer {
        // A null loading value leaves the progress indicator unchanged.
        it?.let {
          if (it) showProgress() else hideprogress()
        }

      })
      it.scorecardData.observe(this, Observer {detail ->
        scorecardData=detail
        scorecardlistener?.let { listener->
          scorecardData?.let { data-> AppSpecificMethods.Validate12hrscheck(getMatchDetailsArray(data.entity.matchDetails))
            listener.UpdateDetails(data)
          }
        }
        teamsListener?.let { listener->
          scorecardData?.let { data-> listener.UpdateTeams(data) }

        }
        predicitonListener?.let { pred->
          scorecardData?.let { data->
            pred.UpdatePredicition(data)
          }
        }
      })

    }
  }

  // Parses the array stored under the first key of matchDetails into EntityObject items; for
  // {"m1":[a,b]} it returns two entities. An empty object makes keys[0] throw, and a non-array
  // value makes asJsonArray throw.
  private fun getMatchDetailsArray(matchDetails: JsonObject): List<EntityObject>{
    val keys=ArrayList(matchDetails.keySet())
    val gson = GsonBuilder().setPrettyPrinting().create()
    return gson.fromJson(matchDetails[keys[0]].asJsonArray.toString(),
        Array<EntityObject>::class.java
    ).toList()
  }

  private fun setUpTabViewWithPager() {
    // A missing extra reads as -1, which the check below treats as no origin.
    val scorecardFrom=intent.getIntExtra(UIConstants.SCORECARDFROM,-1)
    val predictionStatus=intent.getIntExtra(UIConstants.predictionStatus,-1)
    val matchStartTime=intent.getStringExtra(UIConstants.MATCHSTARTDATE)
    // Read here so GetScoreCardDetails has an id; if the extra is missing, no scorecard is loaded.
    matchId=intent.getStringExtra(UIConstants.MATCHID)
    val predicitonCallForm=intent.getIntExtra(UIConstants.predictionCallFromResult,-1)
    val scorecardPagerAdapter = ScorecardPagerAdapter(supportFragmentManager,
        intent.getStringExtra(UIConstants.MATCHID),
        scorecardFrom, predictionStatus,matchStartTime,predicitonCallForm)
    scorecard_viewpager.adapter = scorecardPagerAdapter
    scorecard_tab.setupWithViewPager(scorecard_viewpager)

    // Only a FIXTURES origin opens the third tab, index 2; otherwise the pager stays on its first
    // tab.
    if (scorecardFrom!=-1){
      if (scorecardFrom==UIConstants.FIXTURES){
        scorecard_viewpager .currentItem = 2

      }
    }

  }



  private fun toolbarSetup() {
    intent.getStringExtra(UIConstants.SHORTNAME)?.let {
      findViewById<TextView>(R.id.tv_title).text = it
    }
  }

  fun onBackPress(view: View) {
    onBackPressed()
  }

  // Each setter replaces the earlier listener, and null detaches it; a new listener gets data only
  // from the next emission.
  fun setFragmentRefreshListener(listener: ScoreCardListener?) {
    this.scorecardlistener=listener
  }
  fun PredictionListenr(listener: PredictionListener?) {
    this.predicitonListener=listener
  }
  fun TeamRefreshListener(listener: TeamsListener?) {
    this.teamsListener=listener
  }

  // Shows progress and loads the cricket scorecard for matchId; when offline it shows an alert
  // instead, and with a null view model or matchId it does nothing.
  fun GetScoreCardDetails(){
    scoreCardViewModel?.let {viewModel->
     matchId?.let { id->
       if (NetworkUtils.isNetworkAvailable()) {
         showProgress()
         viewModel. loadScorecard(
             "cricket",
             id

         )
       } else {
         alert(UIConstants.internetErrorRespose)
       }
     }
    }
  }
  // Same load as GetScoreCardDetails, but without the connectivity check or the progress
  // indicator.
  fun GetScoreDetailForSocket() {
    scoreCardViewModel?.let { viewModel ->
      matchId?.let { id ->
        viewModel.loadScorecard(
            "cricket", id

        )
      }
    }
  }

  fun onPredictnowClicked() {
    if(scorecard_viewpager!=null){
      // Index 2 is the same tab that a FIXTURES origin opens on.
      scorecard_viewpager .currentItem = 2

    }
  }


}
