/*
 * Shows a searchable list of the players of a match's first two teams, so one can be picked for a
 * prediction category. onCreate sets the title from the request code in the intent, prepares the
 * RecyclerView, hides the team tabs and pager, then fills playerList from the teams extra and
 * attaches the text listener. Each edit filters playerList by name and replaces the list adapter.
 * The clear icon empties the field, which runs the same filter with an empty string and so
 * restores the full list.
 */
package com.calroza.sports.ui.scorecard.chooseplayer

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseActivity
import com.calroza.sports.R
import com.calroza.sports.ui.scorecard.chooseplayer.adapter.ChoosePlayerAdapter
import com.calroza.sports.ui.scorecard.chooseplayer.adapter.ChooseTeamAdapter
import com.calroza.sports.ui.scorecard.model.MatchTeamsObject
import com.calroza.sports.ui.scorecard.model.PlayerObject

import kotlinx.android.synthetic.main.activity_choose_player.*

class ChoosePlayerActivity : BaseActivity() {
    // Teams read from the intent extra; only the first two entries are used.
    var teams: ArrayList<MatchTeamsObject>? = null
    // Combined roster of both teams, filled once in setUpTeamsList and used as the source for
    // every search.
    var playerList = ArrayList<PlayerObject>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_player)
        var requestcode = intent.getIntExtra(UIConstants.request_code_for_choose_player, 0)
        toolbarSetup(requestcode)
        InitialSetup()
        hideMainView()
        setUpTeamsList()
        addListener()
        iv_clear.setOnClickListener {
            player_search_et.setText("")
        }

    }

    private fun addListener() {
        player_search_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Runs on every edit. The clear icon shows only while the trimmed text is non-empty,
            // and a new ChoosePlayerAdapter is built for each change instead of the existing one
            // being updated.
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                var searchStr: String = s.toString().trim()
                if (searchStr.length > 0) {
                    iv_clear.visibility = View.VISIBLE
                } else {
                    iv_clear.visibility = View.GONE
                }
                var listfiltered = searchPlayersByName(playerList, searchStr)
                rv_player_list.adapter = ChoosePlayerAdapter(listfiltered)
            }
        })
    }

    // Case-insensitive substring match on player_name that keeps the input order; for example "LE"
    // keeps a player named "Alex", and an empty string keeps every player.
    private fun searchPlayersByName(listOfPlayers: ArrayList<PlayerObject>, searchString: String): ArrayList<PlayerObject> {
        var list = ArrayList<PlayerObject>()
        for (player in listOfPlayers) {
            if (player != null) {
                if (player.player_name!!.contains(searchString, true)) {
                    list.add(player)
                }
            }
        }
        return list
    }

    private fun InitialSetup() {
        rv_player_list.layoutManager = LinearLayoutManager(this)
        rv_player_list.itemAnimator = DefaultItemAnimator()
    }

    private fun toolbarSetup(requestcode: Int) {

        // Request codes 1 to 4 pick the title; any other code, including the default 0 when the
        // extra is absent, leaves the layout's own title text.
        when (requestcode) {
            1 -> {
                tv_title.text = getString(R.string.manofthe_match)
            }
            2 -> {
                tv_title.text = getString(R.string.maximumscore)
            }
            3 -> {
                tv_title.text = getString(R.string.maximumwickets)
            }
            4 -> {
                tv_title.text = getString(R.string.maximumsixes)
            }
        }
    }

    private fun hideMainView() {
        teamsTab.visibility = View.GONE
        teamsViewpager.visibility = View.GONE
        rv_player_list.visibility = View.VISIBLE
    }

    // Takes a View so it can serve as a click handler, and defers to the normal back behaviour.
    fun onBackPress(view: View) {
        onBackPressed()
    }

    private fun setUpTeamsDataToSelect() {
        teams = intent.getSerializableExtra(UIConstants.TEAMSTOSELECT) as ArrayList<MatchTeamsObject>
        if (teams != null) {

            if (teams!!.size > 1) {
                var teamOne = teams!![0]
                var teamTwo = teams!![1]
                teamsTab.getTabAt(0)?.text = teamOne.teamName
                teamsTab.getTabAt(1)?.text = teamTwo.teamName
            }
            setupAdapter(teams!!)
        }

    }

    private fun setUpTeamsList() {
        teams = intent.getSerializableExtra(UIConstants.TEAMSTOSELECT) as ArrayList<MatchTeamsObject>
        // With fewer than two teams the loops are skipped, playerList stays empty and the list
        // shows no rows; teams beyond the second are ignored.
        if (teams != null && teams!!.size > 1) {
            var teamOne = teams!![0]
            var teamTwo = teams!![1]
            // Team one's players are added first, then team two's, which sets the order shown here
            // and kept by every search result.
            for (teamOnePlayer in teamOne.players!!) {
                playerList.add(teamOnePlayer)
            }
            for (teamtwoPlayer in teamTwo.players!!) {
                playerList.add(teamtwoPlayer)
            }
        }
        playerList.let {
            // The adapter is built on playerList itself, so the unfiltered list is shown until the
            // first edit.
            var chooseplayerAdapter = ChoosePlayerAdapter(it!!)
            rv_player_list.adapter = chooseplayerAdapter
        }
    }

    private fun setupAdapter(teams: ArrayList<MatchTeamsObject>) {
        val adapter = ChooseTeamAdapter(this.supportFragmentManager, teams)
        teamsViewpager!!.adapter = adapter
        teamsTab.setupWithViewPager(teamsViewpager)
    }
}
