/*
 * Supplies a three-page tab set for a match screen: page 0 is the match scorecard, page 1 the
 * teams and page 2 the predictions, with titles taken from UIConstants in the same order. The
 * constructor values are passed to the scorecard and predictions fragments when the pager creates
 * those pages, while the teams fragment takes none. instantiateItem wraps the base pager lookup to
 * set a class loader on each fragment's saved state before returning it.
 */
package com.calroza.sports.ui.scorecard.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.Log
import android.view.ViewGroup

import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.ui.scorecard.fragments.predictions.PredictionsFragment
import com.calroza.sports.ui.scorecard.fragments.scorecard.MatchScorecardFragment
import com.calroza.sports.ui.scorecard.fragments.teams.TeamsFragment

class ScorecardPagerAdapter(
        fm: FragmentManager,
        var matchId: String,
        val scorecardCallfrom: Int, var predictionStatus: Int,
        var matchstartdate: String?,
        var predictionresult: Int
) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        // Must match the branches in getItem and getPageTitle; a larger count would make positions
        // past 2 fall back to the scorecard page and its title.
        return 3
    }

    override fun getItem(position: Int): Fragment {

        when (position) {
            0 -> return MatchScorecardFragment.newInstance(matchId,matchstartdate, scorecardCallfrom, predictionStatus,predictionresult)
            1 -> return TeamsFragment.newInstance()
            2 -> return PredictionsFragment.newInstance(scorecardCallfrom,matchId,matchstartdate,predictionresult,predictionStatus)
        }
        // Positions outside 0..2 fall back to a scorecard fragment, so every path returns a
        // fragment.
        return MatchScorecardFragment.newInstance(matchId,matchstartdate, scorecardCallfrom, predictionStatus,predictionresult)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> return UIConstants.scorecard_tab_scorecard

            1 -> return UIConstants.scorecard_tab_teams

            2 -> return UIConstants.scorecard_tab_predictions

        }
        // Same fallback as getItem, so an unmatched position is titled as the scorecard tab.
        return UIConstants.scorecard_tab_scorecard

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        try {
            // Restore the fragment class loader on the saved state so it can be unparcelled
            val savedStateField = Fragment::class.java.getDeclaredField("mSavedFragmentState")
            savedStateField.isAccessible = true
            // Reads the private field by reflection; any failure here, including the cast, is
            // caught below and only logged, so the fragment from the base class is still returned.
            val savedState = savedStateField.get(fragment) as Bundle

            savedState?.classLoader = Fragment::class.java.classLoader
        } catch (ex: Exception) {
            Log.w("CustomFragmentAdapter", "Could not get mSavedFragmentState field", ex)
        }

        return fragment
    }
}
