/*
 * Feeds a view pager with exactly two pages, one per team. Each page is a fresh
 * ChoosePlayerFragment given its team through a Serializable bundle argument, and each tab title
 * is that team's name.
 */
package com.calroza.sports.ui.scorecard.chooseplayer.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.ui.scorecard.chooseplayer.fragments.ChoosePlayerFragment
import com.calroza.sports.ui.scorecard.model.MatchTeamsObject

class ChooseTeamAdapter(fm: FragmentManager, var teams: ArrayList<MatchTeamsObject>) : FragmentPagerAdapter(fm) {
    /**
     * Position 0 maps to teams[0] and every other position maps to teams[1], so teams must hold at
     * least two entries or indexing throws.
     */
    override fun getItem(position: Int): Fragment =
            when (position) {
                0 -> {
                    ChoosePlayerFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable(UIConstants.TEAMSTOSELECT, this@ChooseTeamAdapter.teams[0])
                        }
                    }
                }
                else -> {
                    ChoosePlayerFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable(UIConstants.TEAMSTOSELECT, this@ChooseTeamAdapter.teams[1])
                        }
                    }
                }
            }

    override fun getPageTitle(position: Int): CharSequence? =
            when (position) {
                0 -> teams[0].teamName
                else -> teams[1].teamName
            }

    /**
     * The count is fixed at two whatever the size of teams.
     */
    override fun getCount(): Int = 2

}
