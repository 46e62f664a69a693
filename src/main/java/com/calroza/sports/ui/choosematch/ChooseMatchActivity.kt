/*
 * Shows a two-tab match-choice screen: onCreate inflates the layout, then setUpChooseMatchTab
 * attaches a ChooseMatchPagerAdapter to the pager and links the tab strip to it, so the tab labels
 * come from the adapter's page titles.
 */
package com.calroza.sports.ui.choosematch

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.calroza.sports.BaseActivity
import com.calroza.sports.R
import com.calroza.sports.ui.choosematch.adapter.ChooseMatchPagerAdapter

class ChooseMatchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_match)
        setUpChooseMatchTab()
    }

    private fun setUpChooseMatchTab() {
        val pagerAdapter = ChooseMatchPagerAdapter(supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.choose_match_pager)
        viewPager.adapter = pagerAdapter
        val tabLayout: TabLayout = findViewById(R.id.choose_match_tab)
        // This runs after the adapter is set, so the tabs are built from its page titles straight
        // away.
        tabLayout.setupWithViewPager(viewPager)
    }


}
