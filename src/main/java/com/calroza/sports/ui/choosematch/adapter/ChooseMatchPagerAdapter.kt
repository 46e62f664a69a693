/*
 * Supplies the two pages of the match-choice pager. Position 0 is a CricketFragment titled with
 * the first tab text, and any other position is a SoccerFragment with the second text. getCount
 * limits the positions to 0 and 1.
 */
package com.calroza.sports.ui.choosematch.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.ui.choosematch.fragments.CricketFragment
import com.calroza.sports.ui.choosematch.fragments.SoccerFragment

class ChooseMatchPagerAdapter (fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Returns a new fragment on each call. FragmentPagerAdapter calls this only when its manager
     * holds no fragment for the position yet.
     */
    override fun getItem(position: Int): Fragment {
        val selectedFragment: Fragment
        when (position) {
            0 -> selectedFragment = CricketFragment()
            else -> {
                selectedFragment = SoccerFragment()

            }
        }
        return selectedFragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> UIConstants.choose_match_tab_text_one
            else -> UIConstants.choose_match_tab_text_two

        }
    }

    /**
     * This must match the branches in getItem and getPageTitle.
     */
    override fun getCount(): Int {
        return 2
    }
}
