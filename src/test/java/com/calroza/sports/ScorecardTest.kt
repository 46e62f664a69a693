/*
 * Drives the scorecard screen, its teams page and player detail under Robolectric against the
 * harness's local server, reading the views each screen fills once its asynchronous fetches land.
 * openScorecard builds the launch intent the way the list screens do. When that extra is needed it
 * first calls startOf, which fetches the start date through the repository. page picks one pager
 * fragment's view, because the pages reuse view ids. Each test is signed in by setUp and polls
 * with AppHarness.waitUntil rather than assuming data has arrived, and the live test pushes scores
 * to the server's feed endpoint and puts the seeded score back in a finally block.
 */
package com.calroza.sports

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.ui.playerdetail.PlayerDetailActivity
import com.calroza.sports.ui.scorecard.ScoreCardActivity
import com.calroza.sports.ui.scorecard.fragments.scorecard.MatchScorecardFragment
import com.calroza.sports.ui.scorecard.fragments.teams.TeamsFragment
import com.calroza.sports.ui.scorecard.model.ScoreDetail
import com.calroza.sports.ui.scorecard.repository.ScorecardRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** The match's start date as the server sends it (the lists pass it on as MATCHSTARTDATE). */
internal fun startOf(matchId: String): String {
    // Set only by the success callback; the failure callback does nothing, so a failed fetch
    // leaves it null and the wait below never sees it set.
    var detail: ScoreDetail? = null
    ScorecardRepository.getInstance().getMatchScorecard(matchId, "cricket", { detail = it }, {})
    AppHarness.waitUntil("the start date") { detail != null }
    // Takes startDate from element 0 of the array under the first matchDetails entry; the !! holds
    // because the wait ends only once detail is set.
    return detail!!.entity.matchDetails.entrySet().first().value.asJsonArray[0].asJsonObject["startDate"].asString
}

/** Starts the scorecard with the extras the lists put: Fixtures/Predictions, Results (fromResult) or Live Scores. */
internal fun openScorecard(matchId: String, from: Int, status: Int? = null, fromResult: Boolean = false): ScoreCardActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), ScoreCardActivity::class.java)
        .putExtra(UIConstants.MATCHID, matchId).putExtra(UIConstants.SCORECARDFROM, from)
    // The prediction status extra is put only when a status is given, so a Results launch carries
    // none unless the caller passes one, as the live test passes -1.
    status?.let { intent.putExtra(UIConstants.predictionStatus, it) }
    // Any Fixtures launch, and any launch not marked fromResult, fetches and puts the start date;
    // so openScorecard("1001", RESULTS, fromResult = true) skips both the extra fetch and
    // MATCHSTARTDATE.
    if (from == UIConstants.FIXTURES || !fromResult) intent.putExtra(UIConstants.MATCHSTARTDATE, startOf(matchId))
    if (fromResult) intent.putExtra(UIConstants.predictionCallFromResult, UIConstants.RESULTS)
    // setup() takes the activity through create, start and resume, so the screen has begun its
    // fetches when this returns.
    return Robolectric.buildActivity(ScoreCardActivity::class.java, intent).setup().get()
}

/** The view of the pager's page of that class (the pages share view ids). */
internal inline fun <reified T> ScoreCardActivity.page(): View = supportFragmentManager.fragments.first { it is T }.view!!

/** The scorecard page, the teams page and player detail, with the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class ScorecardTest {

    @Before
    fun setUp() {
        // Reading server brings the shared server up before any screen calls it, and signIn stores
        // a session so each screen starts signed in.
        AppHarness.server
        AppHarness.signIn()
    }

    /**
     * Searches the whole activity hierarchy, so with pages sharing ids it returns the first
     * matching view.
     */
    private fun ScoreCardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Lists the adapter's view types in position order, checking the row layout without laying the
     * list out; it is empty until the adapter has items.
     */
    private fun rows(a: ScoreCardActivity) = a.findViewById<RecyclerView>(R.id.rvScoreCardList).let { rv ->
        (0 until rv.adapter!!.itemCount).map { rv.adapter!!.getItemViewType(it) }
    }

    /**
     * Posts a score for match 1005 to the server's feed endpoint; the 200 check fails the test at
     * once if the server rejects the push.
     */
    private fun feed(runs: Int, wickets: Int, overs: String) {
        val c = URL("http://127.0.0.1:${AppHarness.server.httpPort}/feed/score").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // Runs and wickets go as numbers and overs as a string, e.g. feed(80, 3, "9.2") sends runs
        // 80, wickets 3, overs "9.2".
        c.outputStream.use { it.write("""{"matchId":"1005","runs":$runs,"wickets":$wickets,"overs":"$overs"}""".toByteArray()) }
        assertEquals(200, c.responseCode)
        c.disconnect()
    }

    @Test
    fun liveScorecardShowsBothSidesAndRefetchesOnSocketMessage() {
        val a = openScorecard("1005", UIConstants.RESULTS, -1)
        // Waits on the second side's score because it fills in only after the fetch; it reads runs
        // / wickets, so 72 for 2 shows "72 / 2".
        AppHarness.waitUntil("the live score") { a.text(R.id.tvScoreTeam2) == "72 / 2" }
        assertEquals("HAW", a.text(R.id.tvNameTeam1))
        assertEquals("168 / 6", a.text(R.id.tvScoreTeam1))
        // Overs read bowled / total, here 8.3 of 20.
        assertEquals("8.3 / 20", a.text(R.id.tvOverTeam2))
        assertEquals("Harbour Hawks", a.text(R.id.tvTab1TeamName))
        // highlights: venue, title and the share of predictions per side (Ben VAL, Li HAW)
        assertEquals("Harbour Oval", a.text(R.id.tvMatchLocation))
        assertTrue(a.text(R.id.tv_match_title).startsWith("5th T20 • "))
        // One prediction on each side gives each side half, so 50%.
        assertEquals("50%", a.text(R.id.tvPredictPercentTeam1))
        AppHarness.waitUntil("batting rows") { rows(a).isNotEmpty() }
        val rv = a.findViewById<RecyclerView>(R.id.rvScoreCardList)
        // A RecyclerView binds no children until measured and laid out, so it gets a 1000 by 5000
        // box before getChildAt is used.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        // Child 1 is the first batting row; child 0 is the team title row.
        assertEquals("Arjun Rao", rv.getChildAt(1).findViewById<TextView>(R.id.tvBatsmenName).text.toString())
        // swipe refresh fetches again and stops spinning
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.score_card_swipe_refresh_layout)
        (a.supportFragmentManager.fragments.first { it is SwipeRefreshLayout.OnRefreshListener } as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh listener is the pager fragment that implements OnRefreshListener;
        // isRefreshing dropping back shows the second fetch finished and cleared the spinner.
        AppHarness.waitUntil("the refresh") { !swipe.isRefreshing }
        // The finally restores 72 / 2 in 8.3 even when the wait fails, so later tests opening
        // match 1005 see the seeded score.
        try {
            feed(80, 3, "9.2")
            // Only the pushed figures can turn the score to 80 / 3, so this passes only after the
            // screen has fetched again.
            AppHarness.waitUntil("the pushed score") { a.text(R.id.tvScoreTeam2) == "80 / 3" }
            assertEquals("9.2 / 20", a.text(R.id.tvOverTeam2))
        } finally {
            feed(72, 2, "8.3")
        }
    }

    @Test
    fun scorecardRowsArePerTeamTitleBattedTotalYetToBatTitleBowlers() {
        val a = openScorecard("1001", UIConstants.RESULTS, fromResult = true)
        // Rows per side run title (0), one row per batter (1), total (2), yet-to-bat (3), bowling
        // title (4), one row per bowler (5); 8 batters and 5 bowlers give 1 + 8 + 3 + 5 = 17 rows.
        AppHarness.waitUntil("the rows") { rows(a).isNotEmpty() }
        // 8 batted for HAW, 5 bowlers of RID
        assertEquals(listOf(0) + List(8) { 1 } + listOf(2, 3, 4) + List(5) { 5 }, rows(a))
        val rv = a.findViewById<RecyclerView>(R.id.rvScoreCardList)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        // Child 9 is the total row, after the title at 0 and batters at 1 to 8.
        assertEquals("172", rv.getChildAt(9).findViewById<TextView>(R.id.tvTotalScore).text.toString())
        assertEquals("(6 wickets; 20.0 overs)", rv.getChildAt(9).findViewById<TextView>(R.id.tvTotalDesc).text.toString())
        // Child 10 is the yet-to-bat row, naming the players who did not bat.
        assertTrue(rv.getChildAt(10).findViewById<TextView>(R.id.tvNextManList).text.contains("Ollie Grant"))
        // The next assertion runs without a wait, so the tab click must rebuild the rows at once;
        // 11 batters give 1 + 11 + 3 + 5 = 20 rows.
        a.page<MatchScorecardFragment>().findViewById<View>(R.id.flTeam2Tab).performClick()
        assertEquals(listOf(0) + List(11) { 1 } + listOf(2, 3, 4) + List(5) { 5 }, rows(a))
        // the result row of the finished match with the user's prediction summary
        assertEquals(2, a.findViewById<ViewFlipper>(R.id.scorecard_title_view_flipper).displayedChild)
        // Flipper child 2 is the finished-match result view with this user's prediction summary.
        assertEquals("You predicted 2/5, earned 35 points", a.text(R.id.tv_prediction_result_info))
    }

    @Test
    fun scorecardOpensOnPredictionsPageOnlyFromFixturesWithCountdown() {
        // Only a Fixtures launch opens on page 2; Results launches, finished or live, open on page
        // 0.
        val fixture = openScorecard("1006", UIConstants.FIXTURES, UIConstants.predictionStarts)
        assertEquals(2, fixture.findViewById<ViewPager>(R.id.scorecard_viewpager).currentItem)
        assertEquals(0, openScorecard("1001", UIConstants.RESULTS, fromResult = true).findViewById<ViewPager>(R.id.scorecard_viewpager).currentItem)
        val live = openScorecard("1005", UIConstants.RESULTS, -1)
        assertEquals(0, live.findViewById<ViewPager>(R.id.scorecard_viewpager).currentItem)
        // the scorecard page of an upcoming match counts down to its start
        fixture.findViewById<ViewPager>(R.id.scorecard_viewpager).currentItem = 0
        val card = fixture.page<MatchScorecardFragment>()
        // The hours field is zero padded to two digits, so four hours shows as 04.
        AppHarness.waitUntil("the countdown") { card.findViewById<TextView>(R.id.tv_hour_match_begins).text == "04" }
        // Flipper child 1 is the countdown view of an upcoming match, shown with the predict-now
        // holder.
        assertEquals(1, card.findViewById<ViewFlipper>(R.id.scorecard_title_view_flipper).displayedChild)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.ll_predict_now_holder).visibility)
    }

    @Test
    fun emptyScorecardAnswerLeavesThePageUp() {
        // The server answers this path with no content; the finally removes it so later tests get
        // the normal scorecard from the shared server.
        AppHarness.server.noContent += "cricket/scorecard/1001"
        try {
            val a = openScorecard("1001", UIConstants.RESULTS, fromResult = true)
            // isLoading false marks the empty answer as handled, after which the page must have no
            // rows and must not be finishing.
            AppHarness.waitUntil("the empty answer") { a.scoreCardViewModel!!.isLoading.value == false }
            assertTrue(rows(a).isEmpty() && !a.isFinishing)
        } finally {
            AppHarness.server.noContent -= "cricket/scorecard/1001"
        }
    }

    @Test
    fun teamsPageListsBothSquadsAndOpensPlayerDetail() {
        val a = openScorecard("1001", UIConstants.RESULTS, fromResult = true)
        // Page 1 is the teams page.
        a.findViewById<ViewPager>(R.id.scorecard_viewpager).currentItem = 1
        val rv = a.findViewById<RecyclerView>(R.id.rvTeamList)
        // The first squad has 11 players.
        AppHarness.waitUntil("the squad") { rv.adapter?.itemCount == 11 }
        // TeamsFragment has its own flTeam2Tab, so page selects its view rather than the scorecard
        // page's tab with the same id.
        a.page<TeamsFragment>().findViewById<View>(R.id.flTeam2Tab).performClick()
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        val first = rv.getChildAt(0)
        assertEquals("1", first.findViewById<TextView>(R.id.tvPlayerNo).text.toString())
        first.performClick()
        // The row click is read from the intents Robolectric recorded, so the detail screen is
        // checked without being started.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PlayerDetailActivity::class.java.name, next.component!!.className)
        assertEquals("201", next.getStringExtra(UIConstants.PlayerID))
    }

    /**
     * Builds and resumes player detail for one player id with the two extras the screen reads.
     */
    private fun player(id: String): PlayerDetailActivity = Robolectric.buildActivity(PlayerDetailActivity::class.java,
        Intent().putExtra(UIConstants.PlayerID, id).putExtra(UIConstants.FLAGURL, "")).setup().get()

    @Test
    fun playerDetailShowsProfileAndStatsWithDashesForMissingFigures() {
        // The player fetch uses this stored access token; the server accepts this value, while the
        // last test stores one it rejects.
        OlamSportsApplication.prefs!!.cric_accesstoken = "cz-stats-7f3a91"
        val a = player("103")
        AppHarness.waitUntil("the player") { a.findViewById<TextView>(R.id.tv_player_name).text == "Kamal Perera" }
        assertEquals("Right-hand bat", a.findViewById<TextView>(R.id.tv_batting_style).text)
        // A missing bowling style shows as --.
        assertEquals("--", a.findViewById<TextView>(R.id.tv_bowling_style).text)
        // Age is derived from the birth date, so only its shape is checked.
        assertTrue(a.findViewById<TextView>(R.id.tv_player_age).text.matches(Regex("Age: \\d+ years")))
        // grid lays out a stats list and joins five text fields of each row with spaces, one
        // string per format.
        fun grid(id: Int) = a.findViewById<RecyclerView>(id).let { rv ->
            rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
            (0 until rv.childCount).map { i ->
                listOf(R.id.tv_match_name, R.id.tv_colmn_one_match, R.id.tv_colmn_two_run_balls, R.id.tv_colmn_three_fifty_wkts,
                    R.id.tv_colmn_four_hundred_econ).joinToString(" ") { rv.getChildAt(i).findViewById<TextView>(it).text }
            }
        }
        // A missing figure shows as a single -, so a format with no record reads "Test - - - -".
        assertEquals(listOf("T20 39 1539 5 1", "ODI 16 363 1 0", "Test - - - -"), grid(R.id.rv_batting_stats))
        assertEquals(listOf("T20 - - - -", "ODI - - - -", "Test - - - -"), grid(R.id.rv_bowling_stats))
    }

    @Test
    fun playerDetailWithWrongKeyShowsTheError() {
        // A rejected key makes the player fetch fail, and the screen shows the network error alert
        // in place of the profile.
        OlamSportsApplication.prefs!!.cric_accesstoken = "not-the-key"
        player("101")
        AppHarness.waitUntil("the error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(UIConstants.networkerrorRespose, d.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
