/*
 * Robolectric tests for DashboardActivity and its five tabs (live scores, fixtures, predictions,
 * results and leaderboard), run against the in-process server and its seed data. start signs in,
 * builds the activity through a controller kept for later lifecycle steps, and lays out its window
 * at phone size so that lists create rows. The extension helpers select a tab and wait for rows,
 * fetch a bound row, scroll to the end so the next page is requested, and make a next page fail by
 * flipping the signed-in flag. Series 1 has matches on every tab and series 3 has none, which is
 * what the empty-view test relies on.
 */
package com.calroza.sports

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.ui.dashboard.DashboardActivity
import com.calroza.sports.ui.dashboard.fragments.fixtures.FixturesAdapter
import com.calroza.sports.ui.dashboard.fragments.fixtures.FixturesFragment
import com.calroza.sports.ui.dashboard.fragments.leaderboard.LeaderboardFragment
import com.calroza.sports.ui.dashboard.fragments.livescores.LiveScoresFragment
import com.calroza.sports.ui.dashboard.fragments.livescores.adapter.DashboardMultiViewAdapter
import com.calroza.sports.ui.dashboard.fragments.results.ResultsFragment
import com.calroza.sports.ui.prediction_notification.PredictionNotificationActivity
import com.calroza.sports.ui.scorecard.ScoreCardActivity
import com.calroza.sports.ui.sports_and_series.SportsAndSeriesActivity
import com.calroza.sports.ui.viewprofile.ViewProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** The dashboard and its five tabs, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class DashboardTest {
    /**
     * Starts the server before any test signs in or builds a screen.
     */
    @Before
    fun setUp() {
        AppHarness.server
    }

    /**
     * Kept so tests can pause, resume, stop and destroy the same activity they are checking.
     */
    private lateinit var controller: ActivityController<DashboardActivity>

    /**
     * seriesId goes to signIn, so 3 opens the dashboard on the series without matches; a null
     * intent builds the default launch intent.
     */
    private fun start(seriesId: Int = 1, intent: Intent? = null): DashboardActivity {
        AppHarness.signIn(seriesId = seriesId)
        controller = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup()
        val activity = controller.get()
        // Without an explicit layout the pager's pages and their lists would have no size and no
        // rows.
        AppHarness.layout(activity)
        return activity
    }

    /**
     * FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so this finds
     * the fragment shown at position i.
     */
    private fun DashboardActivity.page(i: Int): Fragment =
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.dashboard_pager}:$i")!!

    /** Taps tab [i] and waits for its page's list [listId] to hold more than [min] rows. */
    private fun DashboardActivity.open(i: Int, listId: Int, min: Int = 0): RecyclerView {
        // Selecting the tab moves the pager, which creates that page's fragment and view before it
        // is looked up.
        findViewById<TabLayout>(R.id.dashboard_tab).getTabAt(i)!!.select()
        val list = page(i).view!!.findViewById<RecyclerView>(listId)
        // Lays out on each try, since rows are created only during layout; a null adapter counts
        // as zero rows.
        AppHarness.waitUntil("tab $i rows") { AppHarness.layout(this); (list.adapter?.itemCount ?: 0) > min }
        return list
    }

    /**
     * Scrolling first makes sure the row at that position is bound; the !! fails the test if it
     * still is not.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        AppHarness.layout(context as Activity)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun RecyclerView.scrollToEnd() {
        // Scrolling to the last row lets the list's scroll handling ask for the next page, and
        // idling runs whatever that request posts.
        scrollToPosition(adapter!!.itemCount - 1)
        AppHarness.layout(context as Activity)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pops the oldest activity started from this screen.
     */
    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

    /**
     * The page 1 just asked for went out signed in (the client is built with the call); the next calls go
     * out signed out (the server answers 401, with no session dialog) until [failed] holds.
     */
    private fun RecyclerView.nextPageRefused(failed: () -> Boolean) {
        // Flipping the flag affects only calls made after page 1's request, whose client was
        // already built signed in.
        val prefs = OlamSportsApplication.prefs!!
        prefs.isLoggedIn = false
        try {
            AppHarness.waitUntil("the failed next page") { scrollToEnd(); failed() }
        } finally {
            // Restored in finally so a timeout still leaves the next steps of the test signed in.
            prefs.isLoggedIn = true
        }
    }

    @Test
    fun dashboardShowsTabsTitleBadgeKeyAndToken() {
        // Stored before the dashboard starts, so the token the app sends to the server can be
        // checked below.
        OlamSportsApplication.prefs!!.setPushToken("push-dash-1")
        val activity = start()
        val prefs = OlamSportsApplication.prefs!!
        val tabs = activity.findViewById<TabLayout>(R.id.dashboard_tab)
        // The pager's titles for positions 0 to 4, read directly from its adapter.
        assertEquals(listOf("Live Scores", "Fixtures", "Predictions", "Results", "Leaderboard"),
            (0..4).map { activity.findViewById<ViewPager>(R.id.dashboard_pager).adapter!!.getPageTitle(it) })
        // Every tab except the predictions tab has an icon; that tab instead uses a custom view
        // holding its badge.
        assertTrue((0..4).filter { it != 2 }.all { tabs.getTabAt(it)!!.icon != null })
        assertNotNull(tabs.getTabAt(2)!!.customView!!.findViewById<View>(R.id.ic_prediction))
        assertEquals("CTC", activity.findViewById<TextView>(R.id.current_match_text).text.toString())

        // The open prediction count, read from the server with the app's own session cookie.
        val open = AppHarness.http("GET", "api/prediction/upcoming-predictions", cookie = AppHarness.cookie())
            .getAsJsonObject("entity").get("totalPredictionCount").asString
        val badge = tabs.getTabAt(2)!!.customView!!.findViewById<TextView>(R.id.prediction_badge_tv)
        // Waits until the badge shows that count, the stats token has been stored and the server
        // holds the push token for this user.
        AppHarness.waitUntil("the badge, key and token") {
            badge.text.toString() == open && prefs.cric_accesstoken == "cz-stats-7f3a91" &&
                AppHarness.http("POST", "api/session", "username=asha.menon%40calroza.example&password=acct-asha")
                    .get("sportsDeviceToken")?.asString == "push-dash-1"
        }

        // The picture loads from the files address (seed-asha.png, not the 48 px placeholder).
        val picture = activity.findViewById<ImageView>(R.id.img_profile)
        // A missing bitmap counts as width 48, the same as the placeholder, so the wait lasts
        // until a different picture arrives.
        AppHarness.waitUntil("the profile picture") { ((picture.drawable as? BitmapDrawable)?.bitmap?.width ?: 48) != 48 }

        // The series button opens the series screen; its result updates the title.
        activity.findViewById<View>(R.id.current_match_text).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SportsAndSeriesActivity::class.java.name, chooser.intent.component!!.className)
        // The name is set before the result is delivered, because the screen shows the stored
        // series name once the chooser returns.
        prefs.seriesName = "HOS"
        // A RESULT_OK result carrying the extra the dashboard reads after the series screen
        // closes.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra("result", 1))
        assertEquals("HOS", activity.findViewById<TextView>(R.id.current_match_text).text.toString())

        (activity.findViewById<View>(R.id.img_profile).parent as View).performClick()
        assertEquals(ViewProfileActivity::class.java.name, activity.next().component!!.className)
        // The third child of the title's parent opens the notification list.
        activity.findViewById<TextView>(R.id.current_match_text).let { (it.parent as android.view.ViewGroup).getChildAt(2) }.performClick()
        assertEquals(PredictionNotificationActivity::class.java.name, activity.next().component!!.className)
    }

    @Test
    fun notificationOpensPredictionsTab() {
        // The notification extra makes the dashboard switch to the predictions tab after a short
        // delay.
        val activity = start(intent = Intent().putExtra(UIConstants.FROMNOTIFICATION, true))
        val pager = activity.findViewById<ViewPager>(R.id.dashboard_pager)
        assertEquals(0, pager.currentItem)
        // 600 ms of looper time covers that delay; before it the pager is still on the first tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(2, pager.currentItem)

        // Used once: back from another screen, the tab the user chose stays.
        activity.findViewById<TabLayout>(R.id.dashboard_tab).getTabAt(1)!!.select()
        // Pausing and resuming replays the path that handles the notification extra; the tab stays
        // at 1 because the extra takes effect once.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun liveScoresListsMatchesTakesSocketUpdatesAndOpensScorecard() {
        val activity = start()
        val live = activity.page(0) as LiveScoresFragment
        val list = live.view!!.findViewById<RecyclerView>(R.id.rv_live_scores)
        val next = live.view!!.findViewById<RecyclerView>(R.id.rv_fixtures_live_score)
        AppHarness.waitUntil("live and next matches") {
            // One live match and more than one upcoming row are needed before the rows are
            // checked.
            AppHarness.layout(activity); list.adapter!!.itemCount == 1 && (next.adapter?.itemCount ?: 0) > 1
        }
        assertEquals(View.GONE, live.view!!.findViewById<CardView>(R.id.live_score_empty).visibility)
        assertEquals("HAW", list.row(0).findViewById<TextView>(R.id.tvNameTeam1).text.toString())

        // The fed score reaches the list only through the socket, so it must be open first.
        AppHarness.waitUntil("the socket") { live.mWebSocketClient!!.isOpen }
        // Posting to the server's feed pushes this score over the open socket to the live list.
        AppHarness.http("POST", "feed/score", """{"matchId":"1005","runs":187,"wickets":6,"overs":"19.1"}""")
        AppHarness.waitUntil("the fed score") {
            AppHarness.layout(activity)
            // The score may be shown on either team's side, so both views are joined before
            // searching for it.
            list.row(0).let { it.findViewById<TextView>(R.id.tvScoreTeam1).text.toString() + it.findViewById<TextView>(R.id.tvScoreTeam2).text }
                .contains("187 / 6")
        }

        list.row(0).performClick()
        val scorecard = activity.next()
        assertEquals(ScoreCardActivity::class.java.name, scorecard.component!!.className)
        // The scorecard receives the live match's id as an extra.
        assertEquals("1005", scorecard.getStringExtra(UIConstants.MATCHID))

        // A socket key with no teams matches no live match.
        live.onScoreUpdate("""{"1099":[]}""")
        assertEquals(View.VISIBLE, live.view!!.findViewById<CardView>(R.id.live_score_empty).visibility)

        // An update queued just before the screen closes is dropped; the countdowns stop with the screen.
        val timers = (0 until next.childCount).mapNotNull { (next.getChildViewHolder(next.getChildAt(it)) as? DashboardMultiViewAdapter.NextMatchFixturesViewHolder)?.timer }
        // The update is made on another thread, so it is only queued on the main looper, and that
        // happens before the activity is destroyed.
        Thread { live.onScoreUpdate("{}") }.apply { start(); join() }
        controller.pause().stop().destroy()
        // None of the collected timers is still running once the activity is destroyed.
        assertTrue(timers.isNotEmpty() && timers.none { shadowOf(it).hasStarted() })
        // Runs the queued update after destruction to show it is dropped without an error.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fixturesPageToTheEndAndOpenPredictions() {
        val activity = start()
        // Waits for more than one row, since row 0 is the banner.
        val list = activity.open(1, R.id.rv_fixtures, 1)
        val fixtures = activity.page(1) as FixturesFragment
        fun toTheEnd() {
            // Keeps scrolling until page 3 has been asked for and answered empty, which ends the
            // paging.
            AppHarness.waitUntil("the empty page 3") { list.scrollToEnd(); fixtures.pagenumber == 3 && !fixtures.nextpageloader }
            // One more scroll after the empty page, to show no further page is requested.
            list.scrollToEnd()
            assertEquals(3, fixtures.pagenumber)
            assertEquals(6, list.adapter!!.itemCount) // the banner row, page 1 (3) and page 2 (2)
        }
        toTheEnd()

        // 1006 starts in 5 hours: open; 1008 in 30 hours: not yet.
        assertEquals(View.GONE, list.row(3).findViewById<View>(R.id.ll_bottom_view).visibility)
        // Row 1 is the first fixture after the banner, the match 5 hours away.
        val open = list.row(1)
        assertEquals(View.VISIBLE, open.findViewById<View>(R.id.ll_predict_now_holder).visibility)
        open.findViewById<View>(R.id.btn_predict_now).performClick()
        val scorecard = activity.next()
        assertEquals("1006", scorecard.getStringExtra(UIConstants.MATCHID))
        assertEquals(UIConstants.FIXTURES, scorecard.getIntExtra(UIConstants.SCORECARDFROM, -1))
        // A match starting in 5 hours is inside the 12-hour window, so the scorecard opens with
        // predictions already started.
        assertEquals(UIConstants.predictionStarts, scorecard.getIntExtra(UIConstants.predictionStatus, -1))

        // Swipe refresh starts again at page 1, replacing the rows; a next page that fails is asked for again.
        fixtures.onRefresh()
        // A refused next page sets the view model's apiError, and paging must then recover.
        list.nextPageRefused { fixtures.fixturesViewModel!!.apiError.value != null }
        // Reaching page 3 again with the same rows shows that the refused page was asked for again
        // and that refresh replaced the rows instead of adding to them.
        toTheEnd()

        // The countdowns stop when the screen closes.
        val timer = list.row(1).let { (list.findViewHolderForAdapterPosition(1) as FixturesAdapter.FixturesViewHolder).timer!! }
        controller.pause().stop().destroy()
        assertFalse(shadowOf(timer).hasStarted())
    }

    @Test
    fun upcomingPredictionsShowGroupsAndPredictNow() {
        val activity = start()
        // The number of open matches counted directly on the server with the app's own session.
        val open = AppHarness.http("GET", "api/prediction/upcoming-predictions", cookie = AppHarness.cookie()).getAsJsonObject("entity")
            .getAsJsonObject("matches").size()
        val list = activity.open(2, R.id.rv_prediction)
        // The predictions list has one row per open match and no banner row.
        assertEquals(open, list.adapter!!.itemCount)
        val first = list.row(0)
        assertEquals("Predict Now", first.findViewById<TextView>(R.id.btn_predict_now).text.toString())
        // An open match shows the countdown to its start.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ll_match_begins_timer).visibility)
        // The third row has not yet reached its prediction window, so it shows the countdown until
        // predictions open.
        assertEquals(View.VISIBLE, list.row(2).findViewById<View>(R.id.ll_prediction_begins_timer).visibility)
        first.findViewById<View>(R.id.btn_predict_now).performClick()
        val scorecard = activity.next()
        assertEquals("1006", scorecard.getStringExtra(UIConstants.MATCHID))
        // The first row is the match 5 hours away, so the scorecard opens with predictions
        // started.
        assertEquals(UIConstants.predictionStarts, scorecard.getIntExtra(UIConstants.predictionStatus, -1))
    }

    @Test
    fun resultsPageToTheEndAndOpenPredictionResult() {
        val activity = start()
        // More than one row, since row 0 is the banner.
        val list = activity.open(3, R.id.rv_match_results, 1)
        val results = activity.page(3) as ResultsFragment
        // Refreshed, page 1 again; a next page that fails is asked for again.
        results.onRefresh()
        // The refresh starts again at page 1, then the next page is refused until apiError is set.
        list.nextPageRefused { results.resultsViewModel!!.apiError.value != null }
        // Paging must still reach the empty page 3 after the refused page.
        AppHarness.waitUntil("the empty page 3") { list.scrollToEnd(); results.pagenumber == 3 && !results.nextpageloader }
        list.scrollToEnd()
        assertEquals(3, results.pagenumber)
        assertEquals(5, list.adapter!!.itemCount) // the banner row, page 1 (3) and page 2 (1)

        list.row(1).performClick()
        val scorecard = activity.next()
        assertEquals(ScoreCardActivity::class.java.name, scorecard.component!!.className)
        assertEquals("1004", scorecard.getStringExtra(UIConstants.MATCHID))
        // The results screen marks the scorecard as opened from results through its own extra.
        assertEquals(UIConstants.RESULTS, scorecard.getIntExtra(UIConstants.predictionCallFromResult, -1))
    }

    @Test
    fun leaderboardSearchesClearsAndShowsEmptyCard() {
        val activity = start()
        // The leaderboard has no minimum row count in its wait, so it waits only for a non-empty
        // list.
        val list = activity.open(4, R.id.rv_leaderboard_list)
        val root = activity.page(4).view!!
        val empty = root.findViewById<CardView>(R.id.leader_board_empty)
        // Six seed users are on the board.
        assertEquals(6, list.adapter!!.itemCount)
        val top = list.row(0)
        // The top row is the signed-in seed user, shown with country and rank 1.
        assertEquals(listOf("Asha Menon", "India", "1"), listOf(R.id.nameTV, R.id.countryTV, R.id.rankTV)
            .map { top.findViewById<TextView>(it).text.toString() })

        val search = root.findViewById<EditText>(R.id.leaderboard_search_et)
        // The search filters as the text changes; no submit step is needed.
        search.setText("ben")
        AppHarness.waitUntil("the filtered board") { list.adapter!!.itemCount == 1 }
        AppHarness.layout(activity)
        assertEquals("Ben Carter", list.row(0).findViewById<TextView>(R.id.nameTV).text.toString())

        // A search that matches nobody hides the list and shows the empty card.
        search.setText("nobody-here")
        AppHarness.waitUntil("the empty card") { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)

        // The clear button empties the field and brings back the whole board.
        root.findViewById<View>(R.id.iv_clear).performClick()
        AppHarness.waitUntil("the whole board") { list.visibility == View.VISIBLE && list.adapter!!.itemCount == 6 }
        assertEquals("", search.text.toString())
    }

    @Test
    fun seriesWithoutMatchesShowsEmptyViews() {
        // The seed series 3 has no matches, so each list ends up on its empty view.
        val activity = start(seriesId = 3)
        val live = activity.page(0).view!!
        AppHarness.waitUntil("the empty live card") { live.findViewById<View>(R.id.live_score_empty).visibility == View.VISIBLE }
        // The fixtures and results tabs load only after they are selected, so each is opened
        // before its empty view is awaited.
        activity.findViewById<TabLayout>(R.id.dashboard_tab).getTabAt(1)!!.select()
        AppHarness.waitUntil("the empty fixtures") { activity.page(1).view!!.findViewById<View>(R.id.fixtures_empty_view).visibility == View.VISIBLE }
        activity.findViewById<TabLayout>(R.id.dashboard_tab).getTabAt(3)!!.select()
        AppHarness.waitUntil("the empty results") { activity.page(3).view!!.findViewById<View>(R.id.results_empty_view).visibility == View.VISIBLE }
    }

    @Test
    fun emptyAnswerAndOfflineRefresh() {
        val activity = start()
        // A 2xx answer with no body is no crash.
        val paths = listOf("cricket/fixtures/1", "cricket/results/1", "prediction/leaderboard")
        // For these paths the server answers with a 2xx status and no body until they are removed
        // again.
        AppHarness.server.noContent += paths
        try {
            for (tab in listOf(1, 3, 4)) {
                activity.findViewById<TabLayout>(R.id.dashboard_tab).getTabAt(tab)!!.select()
                // Each page has its own view model, and its isLoading value drops to false once
                // the answer has been handled.
                val loading = when (val page = activity.page(tab)) {
                    is FixturesFragment -> page.fixturesViewModel!!.isLoading
                    is ResultsFragment -> page.resultsViewModel!!.isLoading
                    else -> (page as LeaderboardFragment).leaderboardViewModel!!.isLoading
                }
                // Loading that ends without a crash shows the empty answer was handled.
                AppHarness.waitUntil("the empty answer on tab $tab") { loading.value == false }
            }
        } finally {
            // Removed in finally, so a failed wait still leaves the server answering normally.
            AppHarness.server.noContent -= paths
        }

        // Pulled to refresh offline, each tab's spinner stops.
        val next = activity.page(0).view!!.findViewById<RecyclerView>(R.id.rv_fixtures_live_score)
        // The live tab must have loaded before the network is cut, so its refresh is the only
        // thing affected.
        AppHarness.waitUntil("the live tab") { (next.adapter?.itemCount ?: 0) > 1 }
        // With no active network, the app's network check fails for every refresh that follows.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        for ((tab, spinner) in listOf(0 to R.id.live_scores_swipe_refresh_layout, 1 to R.id.fixtures_swipe_refresh_layout, 3 to R.id.swipe_refresh_layout)) {
            activity.findViewById<TabLayout>(R.id.dashboard_tab).getTabAt(tab)!!.select()
            (activity.page(tab) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // Checked right after the call, so the spinner must have stopped without waiting for
            // any answer.
            assertFalse(activity.page(tab).view!!.findViewById<SwipeRefreshLayout>(spinner).isRefreshing)
        }
    }
}
