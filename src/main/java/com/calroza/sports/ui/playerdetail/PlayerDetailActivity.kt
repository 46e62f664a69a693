/*
 * Shows one player's profile header and per-format batting and bowling stats. onCreate gets the
 * view model, asks it to fetch the player whose id came in the launching intent, and builds two
 * empty grid adapters. It then subscribes to the view model's LiveData. When player data arrives,
 * setPlayerDetails fills the header views and turns the batting and bowling JSON into rows for
 * those adapters. Loading and error values drive the progress indicator and an alert dialog.
 */
package com.calroza.sports.ui.playerdetail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.widget.ImageView
import com.google.gson.JsonObject
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseActivity
import com.calroza.sports.R
import com.calroza.sports.ui.playerdetail.adapter.PlayerDetailGridAdapter
import com.calroza.sports.ui.playerdetail.model.PlayerDetailGridModel
import com.calroza.sports.ui.playerdetail.model.PlayerDetailResponse
import com.calroza.sports.ui.playerdetail.viewmodel.PlayerDetailViewModel
import kotlinx.android.synthetic.main.activity_player_detail.*

class PlayerDetailActivity : BaseActivity() {
    var playerDetailViewModel: PlayerDetailViewModel? = null
    var battingAdapter : PlayerDetailGridAdapter?=null
    var bowlingAdapter : PlayerDetailGridAdapter?=null
    // The fetch starts before the adapters exist, but rows only reach them through the observer
    // attached last. By then both adapters are built, and LiveData still delivers a value that was
    // set before observing began.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMainContentView(R.layout.activity_player_detail)
        toolbarSetup()
        setUpPlayerDetailViewModel()
        getPlayerDetail()
        setUpAdapterforBattingstats()
        setUpAdapterforBowlingstats()
        attachObserver()
    }


    private fun attachObserver() {

        playerDetailViewModel?.apply {

            // Null emissions are ignored, so the views keep whatever they showed before.
            playerData.observe(this@PlayerDetailActivity, Observer {
                it?.let {

                    setPlayerDetails(it)

                }


            })
            // This is set to true in getPlayerDetail just before the request. A null value leaves
            // the progress indicator as it is.
            isLoading.observe(this@PlayerDetailActivity,Observer{
                it?.let {
                    if(it){
                        showProgress()
                    }else{
                        hideprogress()
                    }
                }
            })
            apiError.observe(this@PlayerDetailActivity, Observer { it?.let { alert(it) } })
        }
    }

    private fun setPlayerDetails(playerDetail: PlayerDetailResponse) {
        // The flag comes from the launching intent rather than the response, and it is passed on
        // without any check.
        val flagUrl = intent.getStringExtra(UIConstants.FLAGURL)

        AppSpecificMethods.setImageIntoView(this@PlayerDetailActivity,iv_flag,flagUrl)

        // A null or empty image URL is passed as "", so SetPlayerDetailImage always receives a
        // non-null string.
        if(playerDetail.imageURL.isNullOrEmpty()){
            AppSpecificMethods.SetPlayerDetailImage(this@PlayerDetailActivity,iv_player_image,"")

        }else{
            AppSpecificMethods.SetPlayerDetailImage(this@PlayerDetailActivity,iv_player_image,playerDetail.imageURL!!)
        }
        // Each missing text field shows "--". Age gets a prefix only when present, so "29" becomes
        // "Age: 29".
        if(playerDetail.fullName.isNullOrEmpty()){
            tv_player_name.text = "--"
        }else{
            tv_player_name.text = playerDetail.fullName
        }

        if(playerDetail.battingStyle.isNullOrEmpty()){
            tv_batting_style.text = "--"
        }else{
            tv_batting_style.text = playerDetail.battingStyle
        }
        if(playerDetail.bowlingStyle.isNullOrEmpty()){
            tv_bowling_style.text = "--"
        }else{
            tv_bowling_style.text = playerDetail.bowlingStyle
        }
        if(playerDetail.currentAge.isNullOrEmpty()){
            tv_player_age.text = "--"
        }else{
            tv_player_age.text = "Age: ${playerDetail.currentAge}"
        }

        val battingList = ArrayList<PlayerDetailGridModel>()
        val bowlingList = ArrayList<PlayerDetailGridModel>()

        // Each stats object that is present yields exactly three rows, always in the order T20,
        // ODI, Test. A missing format key gives a row of "-" placeholders. If data or a stats
        // object is null, its list stays empty.
        playerDetail.data?.let {
            it.batting?.let {
                if(!it.has("T20Is")){
                    battingList.add(PlayerDetailGridModel("T20","-","-","-","-"))
                }else{
                    battingList.add(makePlayerBattingDetailobjects(it.getAsJsonObject("T20Is"),"T20"))
                }
                if(!it.has("ODIs")){
                    battingList.add(PlayerDetailGridModel("ODI","-","-","-","-"))
                }else{
                    battingList.add(makePlayerBattingDetailobjects(it.getAsJsonObject("ODIs"),"ODI"))

                }
                if(!it.has("tests")){
                    Log.d("===>","testnull")
                    battingList.add(PlayerDetailGridModel("Test","-","-","-","-"))
                }else{

                    battingList.add(makePlayerBattingDetailobjects(it.getAsJsonObject("tests"),"Test"))

                }
            }
            it.bowling?.let {
                if(!it.has("T20Is")){
                    bowlingList.add(PlayerDetailGridModel("T20","-","-","-","-"))
                }else{
                    bowlingList.add(makePlayerBowlingDetailobjects(it.getAsJsonObject("T20Is"),"T20"))
                }
                if(!it.has("ODIs")){
                    bowlingList.add(PlayerDetailGridModel("ODI","-","-","-","-"))

                }else{
                    bowlingList.add(makePlayerBowlingDetailobjects(it.getAsJsonObject("ODIs"),"ODI"))
                }
                if(!it.has("tests")){
                    Log.d("===>","testnull")
                    bowlingList.add(PlayerDetailGridModel("Test","-","-","-","-"))
                }else{
                    bowlingList.add(makePlayerBowlingDetailobjects(it.getAsJsonObject("tests"),"Test"))
                }
            }

        }
        // Empty lists are not pushed, so an adapter keeps its earlier rows when the response has
        // no stats for it.
        if(battingList.size>0){
            battingAdapter?.setData(battingList)

        }
        if(bowlingList.size>0){
            bowlingAdapter?.setData(bowlingList)
        }

    }

    // Builds a row in the order title, matches, balls, wickets, economy. These are the same column
    // positions the batting row uses for matches, runs, fifties and hundreds. Each absent key
    // keeps "-". A numeric value comes back as its text, so Wkts 12 gives "12".
    private fun makePlayerBowlingDetailobjects(bowling: JsonObject?,title: String) : PlayerDetailGridModel{
        var wickets = "-"
        var balls = "-"
        var econ = "-"
        var matches = "-"
        bowling?.let {
            if(it.has("Wkts")){
                wickets = it.get("Wkts").asString
            }
            if(it.has("Balls")){
                balls = it.get("Balls").asString
            }
            if(it.has("Econ")){
                econ = it.get("Econ").asString
            }
            if(it.has("Mat")){
                matches = it.get("Mat").asString
            }
        }
        return PlayerDetailGridModel(title,matches,balls,wickets,econ)
    }

    // Works like the bowling version but with other keys. For example, {"Mat":10,"Runs":300} with
    // title "ODI" gives ("ODI","10","300","-","-"), because 50 and 100 are absent.
    private fun makePlayerBattingDetailobjects(batting: JsonObject?,title: String) : PlayerDetailGridModel{
         var runs = "-"
         var fifties = "-"
         var hundreds = "-"
         var matches = "-"
        batting?.let {
            if(it.has("50")){
                 fifties = it.get("50").asString
            }
            if(it.has("Runs")){
                 runs = it.get("Runs").asString
            }
            if(it.has("100")){
                 hundreds = it.get("100").asString
            }
            if(it.has("Mat")){
                 matches = it.get("Mat").asString
            }
        }
        return PlayerDetailGridModel(title,matches,runs,fifties,hundreds)
    }

    private fun setUpPlayerDetailViewModel() {
        // The provider scopes the view model to this activity, so it and its LiveData survive
        // configuration changes.
        playerDetailViewModel = ViewModelProviders.of(this).get(PlayerDetailViewModel::class.java)

    }
    // The fetch runs only for a non-empty id. Otherwise nothing is requested, the progress
    // indicator is never shown, and the views keep their layout defaults.
    private fun getPlayerDetail() {
        val playerId = intent.getStringExtra(UIConstants.PlayerID)
        if(!playerId.isNullOrEmpty()){
            Log.d("playerId",playerId)
            playerDetailViewModel?.apply {
                isLoading.value = true
                getPlayerDetail(playerId)
            }
        }

    }
    // Disabling nested scrolling stops this list from scrolling on its own inside its parent
    // layout.
    private fun setUpAdapterforBowlingstats() {
        rv_bowling_stats.layoutManager = LinearLayoutManager(this)

        rv_bowling_stats.itemAnimator = DefaultItemAnimator()
        // Starts empty; rows arrive later through setData from setPlayerDetails.
        bowlingAdapter = PlayerDetailGridAdapter(ArrayList<PlayerDetailGridModel>())
        rv_bowling_stats.adapter = bowlingAdapter
        rv_bowling_stats.isNestedScrollingEnabled = false
    }

    // Mirrors the bowling setup for the batting list.
    private fun setUpAdapterforBattingstats() {
        rv_batting_stats.layoutManager = LinearLayoutManager(this)

        rv_batting_stats.itemAnimator = DefaultItemAnimator()
        battingAdapter = PlayerDetailGridAdapter(ArrayList<PlayerDetailGridModel>())
        rv_batting_stats.adapter = battingAdapter
        rv_batting_stats.isNestedScrollingEnabled = false
    }

    private fun toolbarSetup() {
        // The toolbar's back icon behaves like the system back button.
        findViewById<ImageView>(R.id.back_button).setOnClickListener { onBackPressed() }
    }
}
