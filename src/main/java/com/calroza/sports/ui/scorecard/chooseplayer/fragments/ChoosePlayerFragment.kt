/*
 * Shows the players of one team in a list. In onViewCreated the fragment reads the team from its
 * arguments and attaches a ChoosePlayerAdapter built from that team's players to the
 * rvChoosePlayer list.
 */
package com.calroza.sports.ui.scorecard.chooseplayer.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.R
import com.calroza.sports.ui.scorecard.chooseplayer.adapter.ChoosePlayerAdapter
import com.calroza.sports.ui.scorecard.model.MatchTeamsObject
import com.calroza.sports.utils.BaseFragment

class ChoosePlayerFragment : BaseFragment() {
    var team: MatchTeamsObject? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_choose_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast is non-nullable, so arguments without a TEAMSTOSELECT entry make it throw
        // instead of leaving team null.
        arguments?.let {
            team = it.getSerializable(UIConstants.TEAMSTOSELECT) as MatchTeamsObject
        }

        // With no arguments at all, team stays null and the list never receives an adapter.
        team?.let {
            val adapter = ChoosePlayerAdapter(it.players)
            view.findViewById<RecyclerView>(R.id.rvChoosePlayer).adapter = adapter
        }
    }


}
