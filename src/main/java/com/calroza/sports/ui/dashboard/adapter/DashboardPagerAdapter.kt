/*
 * Gives the dashboard pager five fragments, each made by its newInstance factory. Positions 0 to 3
 * are live scores, fixtures, upcoming prediction and results, and any other position is the
 * leaderboard. getPageTitle uses the same order, and getCount fixes the count at five.
 * instantiateItem sets a class loader on the fragment's saved-state bundle through reflection
 * before returning it.
 */
package com.calroza.sports.ui.dashboard.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.Log
import android.view.ViewGroup
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.ui.dashboard.fragments.fixtures.FixturesFragment
import com.calroza.sports.ui.dashboard.fragments.leaderboard.LeaderboardFragment
import com.calroza.sports.ui.dashboard.fragments.livescores.LiveScoresFragment
import com.calroza.sports.ui.dashboard.fragments.results.ResultsFragment
import com.calroza.sports.ui.dashboard.fragments.upcoming_prediction.UpcomingPredictionFragement

class DashboardPagerAdapter (fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val selectedFragment: Fragment
        when (position) {
            0 -> selectedFragment = LiveScoresFragment.newInstance()
            1 -> selectedFragment = FixturesFragment.newInstance()
            2-> selectedFragment = UpcomingPredictionFragement.newInstance()
            3-> selectedFragment = ResultsFragment.newInstance()
            else -> {
                selectedFragment = LeaderboardFragment.newInstance()

            }
        }
        return selectedFragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class reuses the fragment the manager already holds for this position, or else
        // calls getItem.
        val item = super.instantiateItem(container, position)

        try {
            // Set the Fragment class loader on the fragment's saved state bundle via reflection
            val field = Fragment::class.java.getDeclaredField("mSavedFragmentState")

            field.isAccessible = true

            // A new fragment has no saved state, so casting null to Bundle throws here and is
            // caught below. Only restored fragments get the loader set.
            val bundle: Bundle = field.get(item) as Bundle

            bundle.setClassLoader(Fragment::class.java.classLoader)
        } catch (e: Exception) {
            // Any failure, such as a missing field or a null value, is only logged, and the
            // fragment is still returned.
            Log.w("CustomFragmentAdapter", "Could not get mSavedFragmentState field", e)
        }
        return item
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> UIConstants.dashboard_tab_text_one
            1 -> UIConstants.dashboard_tab_text_two
            2-> UIConstants.dashboard_tab_text_three
            3->UIConstants.dashboard_tab_text_four
            else -> UIConstants.dashboard_tab_text_five
        }
    }

    override fun getCount(): Int {
        return 5
    }
}
