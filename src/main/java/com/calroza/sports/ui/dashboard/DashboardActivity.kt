/*
 * Runs a five-tab sports dashboard: a pager bound to a tab strip, a header with the user's profile
 * picture and current series title, and a badge on the predictions tab. On creation it binds the
 * pager to the tabs and sets their icons. It loads the profile image with the stored session
 * cookies, starts loading predictions for the badge, asks the dashboard view model for sport data
 * and sends the push token. onResume repeats the image and badge steps and reloads the visible
 * page. Page changes, the series picker's reply and resumes all refresh the visible fragment,
 * found through the pager's "android:switcher:" tag. The predictions tab is a custom view whose
 * icon, label color and badge are changed directly, while the other tabs swap drawable icons.
 */
package com.calroza.sports.ui.dashboard

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.GsonBuilder

import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.BaseActivity
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.responses.UpcomingPredictionResponse
import com.calroza.sports.ui.dashboard.adapter.DashboardPagerAdapter
import com.calroza.sports.ui.dashboard.fragments.fixtures.FixturesFragment
import com.calroza.sports.ui.dashboard.fragments.leaderboard.LeaderboardFragment
import com.calroza.sports.ui.dashboard.fragments.livescores.LiveScoresFragment
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.dashboard.fragments.results.ResultsFragment
import com.calroza.sports.ui.dashboard.fragments.upcoming_prediction.UpcomingPredictionFragement
import com.calroza.sports.ui.dashboard.viewmodel.DashboardViewModel
import com.calroza.sports.ui.prediction_notification.PredictionNotificationActivity
import com.calroza.sports.ui.prediction_notification.ViewModel.PredictionNotificationViewModel
import com.calroza.sports.ui.sports_and_series.SportsAndSeriesActivity
import com.calroza.sports.ui.viewprofile.ViewProfileActivity
import com.calroza.sports.utils.NetworkUtils

import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_dashboard.*

class DashboardActivity : BaseActivity() {

    // Created and bound to dashboard_pager in setUpTabViewWithPager. The tab code below
    // force-unwraps getTabAt(0) through getTabAt(4), so the adapter must yield at least five
    // pages.
    var dashboardPagerAdapter: DashboardPagerAdapter? = null
    // Assigned in setCricApiKey, which IntialSetup runs before putDeviceToken; if that order is
    // swapped, this is still null and the token request is silently skipped.
    var dashBaseViewModel: DashboardViewModel? = null
    // Looked up again on every setPredictionBadgeCount call; ViewModelProviders scoped to this
    // activity returns the same instance each time.
    var predictionViewModel: PredictionNotificationViewModel? = null
    // Custom view for tab 2, inflated once in onCreate before IntialSetup so setUpTabIcons can
    // install it; badge text and selection styling are later written into its children by id.
    var predictionTabIconView: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMainContentView(R.layout.activity_dashboard)
        predictionTabIconView =
            LayoutInflater.from(this).inflate(R.layout.row_tab_prediction, null)
        IntialSetup()
    }

    // Order matters: the tabs exist only after setupWithViewPager, so icons come second, and the
    // dashboard view model is obtained in setCricApiKey before putDeviceToken uses it.
    private fun IntialSetup() {
        setUpTabViewWithPager()
        setUpTabIcons()
        setUpViewPagerChangeListener()
        setUpProfilePicture()
        setPredictionBadgeCount()
        setCricApiKey()
        putDeviceToken()

    }

    private fun putDeviceToken() {
        // No request is made when prefs or the stored token is null.
        val deviceToken = OlamSportsApplication.prefs?.getPushToken()
        deviceToken?.let {
            dashBaseViewModel?.putDeviceToken(it)
        }

    }

    private fun setCricApiKey() {
        dashBaseViewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        // The stored sport type is lower-cased before the request; when none is stored, nothing is
        // requested.
        val sportsType = OlamSportsApplication.prefs?.sportsType
        sportsType?.let {
            dashBaseViewModel?.getCricApiResponse(sportsType.toLowerCase())
        }

    }

    private fun setPredictionBadgeCount() {
        predictionViewModel = ViewModelProviders.of(this).get(PredictionNotificationViewModel::class.java)
        // Loading is skipped when offline, but the observer is still attached below, so any later
        // update to predictionsData reaches the badge.
        if (predictionViewModel != null && NetworkUtils.isNetworkAvailable()) {
            predictionViewModel?.loadPredictions()
        }
        attachPredictionCountObserver()
    }

    private fun attachPredictionCountObserver() {
        Log.e("Prediction Observer", "Attaching OBSERVER")
        // Called on every resume, so the observer attached last time is removed first.
        predictionViewModel?.predictionsData?.removeObservers(this)
        // Null values are ignored; each non-null response recomputes the badge from scratch.
        predictionViewModel?.predictionsData?.observe(this, Observer {
            Log.e("Prediction Observer", "Reached DATA")
            it?.let {
                makePredictionData(it)
            }
        })
    }

    private fun setUpProfilePicture() {
        // The progress indicator is hidden in whichever Glide callback fires; both callbacks
        // return false so Glide still sets the image or the error drawable.
        showProgress()
        // Requires prefs to be set and the stored cookie set to be a HashSet; otherwise the
        // force-unwrap or cast throws.
        val cookies = OlamSportsApplication.prefs!!.cookiesToken as HashSet<String>
        var strCookies = ""
        // Keeps only the name=value part before the first semicolon of each cookie and joins them
        // with ";", e.g. {"a=1; Path=/", "b=2; HttpOnly"} becomes "a=1;b=2", in set iteration
        // order.
        for (cookie in cookies) {
            if (strCookies.isNotEmpty()) {
                strCookies = strCookies + ";" + cookie.split(";")[0]
            } else {
                strCookies += cookie.split(";")[0]
            }
        }

        // ic_leader_board is shown when the image request fails.
        val options = RequestOptions().error(R.drawable.ic_leader_board)
        // The base can be overridden by a system property, and the stored image path is appended
        // with no separator added, so the base must end with one.
        val url =
            System.getProperty("sports.files.url", "https://files.example/api/file/downloadFile/") + OlamSportsApplication.prefs!!.userImageUrl
        val glideHeaders: Headers =
            LazyHeaders.Builder().addHeader("Cookie", strCookies).build()
        val glideUrl = GlideUrl(url, glideHeaders)

        // Because setUpProfilePicture runs from both onCreate and onResume, a fresh launch issues
        // this request twice.
        Glide.with(this)
            .load(glideUrl)
            .apply(options)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    hideprogress()
                    return false // important to return false so the error placeholder can be placed
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    hideprogress()
                    return false
                }
            })
            .into(findViewById<CircleImageView>(R.id.img_profile))
    }

    fun onChooseMatchClick(view: View) {
        val intent = Intent(this, SportsAndSeriesActivity::class.java)
        // The request code is how onActivityResult recognises the picker's reply.
        startActivityForResult(intent, UIConstants.sportsandSeriesRequestCode)
    }

    private fun setUpViewPagerChangeListener() {
        // Only onPageSelected does work; the scroll callbacks are left empty.
        dashboard_pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Looks up the fragment by the pager id and current item; a null result, for a
                // page not yet created, just skips the data reload.
                val fragment =
                    supportFragmentManager?.findFragmentByTag("android:switcher:" + R.id.dashboard_pager + ":" + dashboard_pager.currentItem)
                // Force-unwrapped, so the tab strip must have a tab for every pager position.
                val tab = dashboard_tab.getTabAt(position)!!
                setSelectedIconForTab(tab, fragment)

            }
        })
    }

    // Each branch marks the chosen tab, resets the others to plain icons and, for positions 1 to
    // 4, refreshes that page's data. The casts assume Fixtures at 1, UpcomingPrediction at 2,
    // Results at 3 and Leaderboard at 4; any other page there throws ClassCastException. Selecting
    // position 0 only changes icons and does not reload live scores.
    private fun setSelectedIconForTab(tab: TabLayout.Tab, page: Fragment?) {
        when (tab.position) {
            0 -> {
                tab.setIcon(R.drawable.ic_live_score_selected)
                dashboard_tab.getTabAt(1)!!.setIcon(R.drawable.ic_fixtures)
                dashboard_tab.getTabAt(3)!!.setIcon(R.drawable.ic_result)
                predictionTabIconView?.findViewById<TextView>(R.id.tv_tab_prediction)?.setTextColor(
                    resources.getColor(
                        R.color.colorWhite
                    )
                )
                predictionTabIconView?.findViewById<ImageView>(R.id.ic_prediction)
                    ?.setImageDrawable(resources.getDrawable(R.drawable.ic_prediction_unselect))
                dashboard_tab.getTabAt(4)!!.setIcon(R.drawable.ic_leaderboard)
            }

            1 -> {
                tab.setIcon(R.drawable.ic_fixtures_selected)
                dashboard_tab.getTabAt(0)!!.setIcon(R.drawable.ic_live_score)
                dashboard_tab.getTabAt(3)!!.setIcon(R.drawable.ic_result)
                predictionTabIconView?.findViewById<ImageView>(R.id.ic_prediction)
                    ?.setImageDrawable(resources.getDrawable(R.drawable.ic_prediction_unselect))
                predictionTabIconView?.findViewById<TextView>(R.id.tv_tab_prediction)
                    ?.setTextColor(resources.getColor(R.color.colorWhite))
                dashboard_tab.getTabAt(4)!!.setIcon(R.drawable.ic_leaderboard)
                if (page != null) {
                    (page as FixturesFragment).GetFixtures()
                }
            }

            // Tab 2 holds the custom view, so it is highlighted by changing that view's image and
            // text color instead of calling setIcon.
            2 -> {
                dashboard_tab.getTabAt(0)!!.setIcon(R.drawable.ic_live_score)
                dashboard_tab.getTabAt(1)!!.setIcon(R.drawable.ic_fixtures)
                predictionTabIconView?.findViewById<ImageView>(R.id.ic_prediction)
                    ?.setImageDrawable(resources.getDrawable(R.drawable.ic_prediction_tab))
                predictionTabIconView?.findViewById<TextView>(R.id.tv_tab_prediction)?.setTextColor(
                    resources.getColor(
                        R.color.colorAccent
                    )
                )
                dashboard_tab.getTabAt(3)!!.setIcon(R.drawable.ic_result)
                dashboard_tab.getTabAt(4)!!.setIcon(R.drawable.ic_leaderboard)
                if (page != null) {
                    (page as UpcomingPredictionFragement).getUpcomingPredictions()
                }
            }
            3 -> {
                tab.setIcon(R.drawable.ic_results_selected)
                dashboard_tab.getTabAt(0)!!.setIcon(R.drawable.ic_live_score)
                dashboard_tab.getTabAt(1)!!.setIcon(R.drawable.ic_fixtures)
                predictionTabIconView?.findViewById<ImageView>(R.id.ic_prediction)
                    ?.setImageDrawable(resources.getDrawable(R.drawable.ic_prediction_unselect))
                predictionTabIconView?.findViewById<TextView>(R.id.tv_tab_prediction)
                    ?.setTextColor(resources.getColor(R.color.colorWhite))
                dashboard_tab.getTabAt(4)!!.setIcon(R.drawable.ic_leaderboard)
                if (page != null) {
                    (page as ResultsFragment).GetResults()
                }
            }
            4 -> {
                tab.setIcon(R.drawable.ic_leaderboard_selected)
                predictionTabIconView?.findViewById<ImageView>(R.id.ic_prediction)
                    ?.setImageDrawable(resources.getDrawable(R.drawable.ic_prediction_unselect))
                predictionTabIconView?.findViewById<TextView>(R.id.tv_tab_prediction)
                    ?.setTextColor(resources.getColor(R.color.colorWhite))
                dashboard_tab.getTabAt(0)!!.setIcon(R.drawable.ic_live_score)
                dashboard_tab.getTabAt(1)!!.setIcon(R.drawable.ic_fixtures)
                dashboard_tab.getTabAt(3)!!.setIcon(R.drawable.ic_result)
                // Uses the same arguments as the leaderboard reload in reloadCurrentPage.
                if (page != null) {
                    (page as LeaderboardFragment).GetLeaderBoardDetail("", true)
                }
            }
        }

    }

    // setupWithViewPager creates the tabs from the adapter, which is why setUpTabIcons must run
    // after this.
    private fun setUpTabViewWithPager() {
        dashboardPagerAdapter = DashboardPagerAdapter(supportFragmentManager)
        dashboard_pager.adapter = dashboardPagerAdapter
        dashboard_tab.setupWithViewPager(dashboard_pager)
    }

    override fun onResume() {
        super.onResume()
        // The image and badge are refreshed on every resume, so returning from any other screen
        // reloads both.
        setUpProfilePicture()
        setPredictionBadgeCount()
        MakeappropriateApiCall()
    }

    private fun MakeappropriateApiCall() {
        reloadCurrentPage()
        // The flag is read from the launching intent and cleared once used. When set, the pager
        // moves to the predictions tab after 500 ms, letting the pager finish settling first.
        val fromNotification = intent.getBooleanExtra(UIConstants.FROMNOTIFICATION, false)
        if (fromNotification) {
            intent.removeExtra(UIConstants.FROMNOTIFICATION)
            dashboard_pager?.postDelayed({
                dashboard_pager.setCurrentItem(2, true)
            }, 500)
        }
    }

    // Acts only on a RESULT_OK reply to the picker request with a "result" extra other than -1.
    // The value itself is not used further: the title is re-read from prefs and the visible page
    // is reloaded.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UIConstants.sportsandSeriesRequestCode) {
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    val position = data.getIntExtra("result", -1)
                    if (position != -1) {
                        setMatchTitle()
                        reloadCurrentPage()

                    }
                }
            }
        }
    }

    // Unlike setSelectedIconForTab, this also reloads live scores at position 0, and any position
    // above 3 is treated as the leaderboard.
    private fun reloadCurrentPage() {
        val fragment = supportFragmentManager?.findFragmentByTag("android:switcher:" + R.id.dashboard_pager + ":" + dashboard_pager.currentItem)
        when (dashboard_pager.currentItem) {
            0 -> {
                if (fragment != null)
                    (fragment as LiveScoresFragment).GetLiveScoresDetails()
            }

            1 -> {
                if (fragment != null)
                    (fragment as FixturesFragment).GetFixtures()
            }
            2 -> {
                if (fragment != null)
                    (fragment as UpcomingPredictionFragement).getUpcomingPredictions()
            }
            3 -> {
                if (fragment != null)
                    (fragment as ResultsFragment).GetResults()
            }
            else -> {
                if (fragment != null)
                    (fragment as LeaderboardFragment).GetLeaderBoardDetail("", true)
            }
        }
    }

    // Tab 0 starts marked as selected, matching the pager's initial item 0. Tab 2 gets the custom
    // prediction view instead of an icon when that view was inflated.
    private fun setUpTabIcons() {
        dashboard_tab.getTabAt(0)!!.setIcon(R.drawable.ic_live_score_selected)
        dashboard_tab.getTabAt(1)!!.setIcon(R.drawable.ic_fixtures)
        predictionTabIconView?.let {
            dashboard_tab.getTabAt(2)!!.customView = it
        }
        dashboard_tab.getTabAt(3)!!.setIcon(R.drawable.ic_result)
        dashboard_tab.getTabAt(4)!!.setIcon(R.drawable.ic_leaderboard)
        setMatchTitle()
    }

    // Left unchanged when prefs is null.
    private fun setMatchTitle() {
        OlamSportsApplication.prefs?.let {
            current_match_text.text = it.seriesName
        }
    }

    fun onProfileClick(view: View) {
        val intent = Intent(this, ViewProfileActivity::class.java)
        startActivity(intent)
    }

    // The predictions tab shows the predictions screen's layout, whose back button calls this.
    fun onBackPress(view: View) {
        onBackPressed()
    }

    fun onPredictionNotificationClick(view: View) {
        startActivity(
            Intent(
                this,
                PredictionNotificationActivity::class.java
            )
        )
    }

    // Expects entity.matches to be a JSON object whose values are arrays of match entries; a value
    // that is not an array makes asJsonArray throw. Each array becomes one list, and only its
    // first element's isPredicted is checked. Example: {"m1":[{isPredicted:false}],
    // "m2":[{isPredicted:true}], "m3":[]} gives three lists and a count of 1, so the badge reads
    // "1".
    private fun makePredictionData(upcomingPredictions: UpcomingPredictionResponse) {
        val entityObject = upcomingPredictions.entity
        var count = 0
        val entityList = ArrayList<List<EntityObject>>()
        entityObject?.let {
            val matches = it.matches
            matches?.keySet()?.let { keys ->
                val iterator = ArrayList<String>(keys).iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val teamsJson = matches.get(item)
                    if (teamsJson != null) {
                        val teams = gson.fromJson(teamsJson.asJsonArray.toString(), Array<EntityObject>::class.java).toList()
                        entityList.add(teams)
                    }
                }
            }
        }
        if (entityList.size > 0)
            for (list : List<EntityObject> in entityList) {
                // Empty arrays are skipped, so a key with no entries never counts.
                if (list.isNotEmpty() ) {
                    // only matches explicitly marked as not predicted are counted
                    if (list[0].isPredicted == false)
                        count++
                }
            }
        // An empty or missing matches object takes the else branch and shows "0", the same text a
        // zero count would give.
        if (entityList.size > 0)
            predictionTabIconView?.findViewById<TextView>(R.id.prediction_badge_tv)?.text =
                "" + count else {
            predictionTabIconView?.findViewById<TextView>(R.id.prediction_badge_tv)?.text =
                "0"
        }
    }


}
