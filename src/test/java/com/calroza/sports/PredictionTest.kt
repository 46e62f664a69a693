/*
 * Drives the prediction screens end to end under Robolectric against the AppHarness server. It
 * covers making and reading back picks, the player chooser's search, the three states of the
 * predictions page, a finished match's results, the upcoming-predictions list and its countdowns,
 * and empty server answers. Activities started for a result are not launched by Robolectric, so
 * the tests build them from the recorded intent and hand their result back by hand. The
 * predictions page uses a ViewFlipper whose child 0 is the pick form, 1 the results and 2 the
 * countdown before opening. Most steps poll with waitUntil, because answers arrive asynchronously.
 */
package com.calroza.sports

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.responses.UpcomingPredictionResponse
import com.calroza.sports.ui.prediction_notification.PredictionNotificationActivity
import com.calroza.sports.ui.prediction_notification.PredictionsAdapter
import com.calroza.sports.ui.scorecard.ScoreCardActivity
import com.calroza.sports.ui.scorecard.chooseplayer.ChoosePlayerActivity
import com.calroza.sports.ui.scorecard.fragments.predictions.PredictionsFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Making a prediction, its result and the predictions screen. Picks are saved as Eva only. */
@RunWith(RobolectricTestRunner::class)
class PredictionTest {

    @Before
    fun setUp() {
        AppHarness.server
    }

    /**
     * Every test that saves picks signs in as this account, so saved data stays on one user.
     */
    private fun eva() = AppHarness.signIn("acct-eva", "eva.lind@calroza.example")

    private fun RecyclerView.rows(): List<View> {
        // A RecyclerView creates children only during layout: measure with unspecified specs, then
        // a tall 1000×5000 box, so every row that fits is attached and counted by childCount.
        measure(0, 0); layout(0, 0, 1000, 5000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /** Taps a pick button, then in the chooser searches [query], taps the only row and hands the result back. */
    private fun choose(a: ScoreCardActivity, button: Int, query: String) {
        // The click only records a start-for-result request on the scorecard, which is read back
        // on the next line.
        a.page<PredictionsFragment>().findViewById<View>(button).performClick()
        val asked = shadowOf(a).nextStartedActivityForResult
        val chooser = Robolectric.buildActivity(ChoosePlayerActivity::class.java, asked.intent).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.rv_player_list)
        // Setting the text runs the chooser's filter at once, so the list is already narrowed when
        // rows are read.
        chooser.findViewById<EditText>(R.id.player_search_et).setText(query)
        // single() fails the test unless the query matches exactly one player.
        list.rows().single().performClick()
        val sc = shadowOf(chooser)
        // Picking a row must finish the chooser, with its result set first.
        assertTrue(chooser.isFinishing)
        // Passes the chooser's result code and intent to the scorecard, as the framework would on
        // return.
        shadowOf(a).receiveResult(asked.intent, sc.resultCode, sc.resultIntent)
    }

    @Test
    fun makingAPredictionSavesFivePicksThatReadBack() {
        eva()
        // 1006 is opened as open for prediction, so the page shows the pick form.
        val a = openScorecard("1006", UIConstants.FIXTURES, UIConstants.predictionStarts)
        val page = a.page<PredictionsFragment>()
        AppHarness.waitUntil("the teams") { page.findViewById<TextView>(R.id.tvTab1TeamName).text == "Ridge Rangers" }
        assertEquals(0, page.findViewById<ViewFlipper>(R.id.prediction_view_flipper).displayedChild)
        // Selects team one as the match winner before the four player picks.
        page.findViewById<View>(R.id.flTeam1Tab).performClick()
        choose(a, R.id.btn_manmatch, "hale")
        // The upper-case query still finds one row, so matching ignores case.
        choose(a, R.id.btn_max_score, "JAYA")
        choose(a, R.id.btn_max_wicket, "iyer")
        choose(a, R.id.btn_max_sixes, "fisher")
        page.findViewById<View>(R.id.btn_save_prediction).performClick()
        // The save is confirmed only by its toast text, which the test polls for.
        AppHarness.waitUntil("the save") { ShadowToast.getTextOfLatestToast() == "Prediction saved successfully." }

        // A fresh scorecard reads the picks back from the server rather than from the first
        // screen's state.
        val again = openScorecard("1006", UIConstants.FIXTURES, UIConstants.predictionStarts).page<PredictionsFragment>()
        AppHarness.waitUntil("the saved picks") { again.findViewById<TextView>(R.id.btn_max_sixes).text == "Noah Fisher" }
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.tv_already_predicted).visibility)
        assertEquals(listOf("Marcus Hale", "Sunil Jayawardena", "Vikram Iyer"),
            listOf(R.id.btn_manmatch, R.id.btn_max_score, R.id.btn_max_wicket).map { again.findViewById<TextView>(it).text.toString() })
        // the saved winner (team one) is selected again
        AppHarness.waitUntil("the saved winner") {
            // A selected team shows its name in the dark black colour, which is how the saved
            // winner is checked.
            again.findViewById<TextView>(R.id.tvTab1TeamName).currentTextColor == again.resources.getColor(R.color.darkBlack)
        }
    }

    @Test
    fun choosePlayerListsBothTeamsSearchesByNameAndClears() {
        eva()
        val a = openScorecard("1007", UIConstants.FIXTURES, UIConstants.predictionStarts)
        AppHarness.waitUntil("the teams") { a.page<PredictionsFragment>().findViewById<TextView>(R.id.tvTab2TeamName).text == "Ridge Rangers" }
        a.page<PredictionsFragment>().findViewById<View>(R.id.btn_max_score).performClick()
        val chooser = Robolectric.buildActivity(ChoosePlayerActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.rv_player_list)
        // Before any search the chooser lists all 22 players of both teams.
        assertEquals(22, list.adapter!!.itemCount)
        // Padding and mixed case test that the query is trimmed and matched case-insensitively, as
        // the next assert checks.
        chooser.findViewById<EditText>(R.id.player_search_et).setText("  aR ")
        val names = list.rows().map { it.findViewById<TextView>(R.id.tvPlayerName).text.toString() }
        assertTrue(names.isNotEmpty() && names.size < 22 && names.all { it.contains("ar", true) })
        assertEquals(View.VISIBLE, chooser.findViewById<View>(R.id.iv_clear).visibility)
        // Clearing restores the full list and hides the clear icon again.
        chooser.findViewById<View>(R.id.iv_clear).performClick()
        assertEquals(22, list.adapter!!.itemCount)
        assertEquals(View.GONE, chooser.findViewById<View>(R.id.iv_clear).visibility)
    }

    @Test
    fun predictionStatesYetToBeginClosedAndRefusedSave() {
        eva()
        // not open yet: the countdown to the opening, 12 hours before the start (+30 h)
        val later = openScorecard("1008", UIConstants.FIXTURES, UIConstants.predictionYettoBegin).page<PredictionsFragment>()
        // A match not yet open shows child 2, the countdown.
        assertEquals(2, later.findViewById<ViewFlipper>(R.id.prediction_view_flipper).displayedChild)
        AppHarness.waitUntil("the countdown") { later.findViewById<TextView>(R.id.tv_hour_match_begins).text == "17" }
        // closed: the results view with the empty view when the user has no picks
        val closed = openScorecard("1009", UIConstants.FIXTURES, UIConstants.predictionClosed).page<PredictionsFragment>()
        // A closed match shows child 1, the results view.
        assertEquals(1, closed.findViewById<ViewFlipper>(R.id.prediction_view_flipper).displayedChild)
        // The account has no picks for 1009, so the empty view shows instead of results.
        AppHarness.waitUntil("the empty result") { closed.findViewById<View>(R.id.tv_empty_view_prediction).visibility == View.VISIBLE }
        // a save the server refuses (1008 is not open yet) shows the error
        val a = openScorecard("1008", UIConstants.FIXTURES, UIConstants.predictionStarts)
        val page = a.page<PredictionsFragment>()
        AppHarness.waitUntil("the teams") { page.findViewById<TextView>(R.id.tvTab1TeamName).text == "Coast Cobras" }
        page.findViewById<View>(R.id.btn_save_prediction).performClick()
        // The refusal arrives asynchronously as an AlertDialog, polled until it shows.
        AppHarness.waitUntil("the refusal") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // The refusal shows the generic network error text, not a server message.
        assertEquals(UIConstants.networkerrorRespose, d.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun resultOfAFinishedMatchShowsEachPickRightOrWrongAndThePoints() {
        AppHarness.signIn()
        // The finished match is opened from the results list; onPredictnowClicked then brings up
        // its prediction result.
        val a = openScorecard("1001", UIConstants.RESULTS, fromResult = true)
        a.onPredictnowClicked()
        val page = a.page<PredictionsFragment>()
        val rv = page.findViewById<RecyclerView>(R.id.rv_predictions_result)
        // Five rows, one per kind of pick, once the result has loaded.
        AppHarness.waitUntil("the result") { rv.adapter?.itemCount == 5 }
        val rows = rv.rows()
        assertEquals(listOf("Match Winner", "Man of the match", "Maximum Score", "Max number of wickets", "Max number of sixes"),
            rows.map { it.findViewById<TextView>(R.id.predition_type).text.toString() })
        // Asha: RID (wrong), Arjun Rao (right), Liam Brennan, Tom Whitfield (wrong), Arjun Rao (right)
        assertEquals(listOf(R.drawable.ic_wrong_red, R.drawable.ic_tick_green, R.drawable.ic_wrong_red, R.drawable.ic_wrong_red, R.drawable.ic_tick_green),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.prediction_status).drawable).createdFromResId })
        assertEquals("(You Predicted: Arjun Rao)", rows[1].findViewById<TextView>(R.id.tv_your_prediction).text.toString())
        // The share shows as a number with a space and percent sign, for example "12.5 %".
        assertTrue(rows[1].findViewById<TextView>(R.id.prediction_percent).text.matches(Regex("[\\d.]+ %")))
        assertTrue(rows[1].findViewById<TextView>(R.id.tv_most_prediction).text.matches(Regex("\\d+")))
        assertEquals("35 Points", page.findViewById<TextView>(R.id.tv_points_earned).text.toString())
        // Two of five picks were right, matching the two ticks above.
        assertEquals("(You predicted 2 out of 5)", page.findViewById<TextView>(R.id.tv_your_correct_numbers).text.toString())
    }

    @Test
    fun predictionsScreenListsUpcomingMatchesAndOpensTheScorecard() {
        AppHarness.signIn()
        // The controller is kept so the activity can be driven through pause, stop and destroy at
        // the end.
        val c = Robolectric.buildActivity(PredictionNotificationActivity::class.java).setup()
        val a = c.get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_prediction)
        AppHarness.waitUntil("the list") { (rv.adapter?.itemCount ?: 0) > 0 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.upcoming_empty_view).visibility)
        val first = rv.rows()[0]
        assertEquals("Predict Now", first.findViewById<TextView>(R.id.btn_predict_now).text.toString())
        first.findViewById<View>(R.id.btn_predict_now).performClick()
        val next = shadowOf(a).nextStartedActivity
        // Predict Now opens the scorecard for the row's match with its open status.
        assertEquals(ScoreCardActivity::class.java.name, next.component!!.className)
        assertEquals("1006", next.getStringExtra(UIConstants.MATCHID))
        assertEquals(UIConstants.predictionStarts, next.getIntExtra(UIConstants.predictionStatus, -1))
        // the same answer with 1006 started 10 minutes ago and 1007 starting in 20 minutes: both rows are closed
        val answer = AppHarness.http("GET", "api/prediction/upcoming-predictions", cookie = AppHarness.cookie())
        val moved = JsonObject()
        listOf("1006" to -10, "1007" to 20).forEach { (id, min) ->
            val teams = answer["entity"].asJsonObject["matches"].asJsonObject[id].asJsonArray
            val start = inFuture(min * 60000L)
            // Every team entry of a match gets the new start, so each group is moved as a whole.
            teams.forEach { it.asJsonObject.addProperty("startDate", start) }
            moved.add(id, teams)
        }
        // The matches object is replaced with only the two moved groups.
        answer["entity"].asJsonObject.add("matches", moved)
        // The count is taken before the push; the test then indexes the new rows at n and n + 1,
        // after the existing ones.
        val n = rv.adapter!!.itemCount
        // The edited answer is set straight into the view model's LiveData, as if the server had
        // sent it.
        a.predictionViewModel!!.predictionsData.value = Gson().fromJson(answer, UpcomingPredictionResponse::class.java)
        val rows = rv.rows()
        // Runs posted main-looper work so the rebound rows take their state.
        shadowOf(Looper.getMainLooper()).idle()
        // Both show the closed holder: 1006 has started and 1007 is inside the last 30 minutes.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(n, n + 1).map { rows[it].findViewById<View>(R.id.ll_prediction_closed_holder).visibility })
        // the first row, counting down to 1006 (+5 h), bound again to the started match shows zeros
        val digits = listOf(R.id.tv_days_match_begins, R.id.tv_hour_match_begins, R.id.tv_minute_match_begins, R.id.tv_seconds_match_begins)
        val row = rv.getChildViewHolder(rows[0]) as PredictionsAdapter.PredictionViewHolder
        // The first row counts down to 1006 about five hours ahead, so the hour digits read 04.
        assertEquals("04", row.mView.findViewById<TextView>(R.id.tv_hour_match_begins).text.toString())
        (rv.adapter as PredictionsAdapter).bindViewHolder(row, n)
        // Bound to a match that has already started, the countdown shows zeros instead of negative
        // values.
        assertEquals(List(4) { "00" }, digits.map { row.mView.findViewById<TextView>(it).text.toString() })
        // closing the screen stops the countdowns of its rows
        val seconds = rows[1].findViewById<TextView>(R.id.tv_seconds_match_begins)
        val shown = seconds.text.toString()
        a.findViewById<View>(R.id.back_button).performClick()
        assertTrue(a.isFinishing)
        // The activity is fully destroyed before the clock is advanced.
        c.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Three seconds later the seconds digit is unchanged, so the row's timer stopped with the
        // screen.
        assertEquals(shown, seconds.text.toString())
    }

    /** A 2xx answer with no body reaches the handlers as null: no crash, and the pages stay up. */
    @Test
    fun emptyAnswersLeaveThePredictionPagesUp() {
        AppHarness.signIn()
        val empty = listOf("prediction/user-partial-prediction/1006", "prediction/user-prediction", "prediction/user-prediction/1001",
            "prediction/upcoming-predictions")
        // These paths answer with no body until removed, which the finally block does so later
        // tests get normal answers.
        AppHarness.server.noContent += empty
        try {
            // Finds the predictions fragment among the activity's fragments to reach its view
            // model.
            fun model(a: ScoreCardActivity) = (a.supportFragmentManager.fragments.first { it is PredictionsFragment } as PredictionsFragment).predictionViewModel!!
            // Returns a check that turns true once the LiveData first emits, even a null value.
            fun answered(data: android.arch.lifecycle.LiveData<*>): () -> Boolean { var got = false; data.observeForever { got = true }; return { got } }
            // no saved picks come back
            val a = openScorecard("1006", UIConstants.FIXTURES, UIConstants.predictionStarts)
            // The empty answer still emits, and waitUntil polls until it does.
            AppHarness.waitUntil("the empty picks", done = answered(model(a).predictionsdata))
            // With no saved picks the page stays on the pick form.
            assertEquals(0, a.page<PredictionsFragment>().findViewById<ViewFlipper>(R.id.prediction_view_flipper).displayedChild)
            // a save answered with no body
            val b = openScorecard("1007", UIConstants.FIXTURES, UIConstants.predictionStarts)
            AppHarness.waitUntil("the teams") { b.page<PredictionsFragment>().findViewById<TextView>(R.id.tvTab2TeamName).text == "Ridge Rangers" }
            val saved = answered(model(b).predictionresponse)
            b.page<PredictionsFragment>().findViewById<View>(R.id.btn_save_prediction).performClick()
            AppHarness.waitUntil("the empty save answer", done = saved)
            // Loading has ended after the empty save answer.
            assertEquals(false, model(b).isLoading.value)
            // a result answered with no body
            val r = openScorecard("1001", UIConstants.RESULTS, fromResult = true)
            r.onPredictnowClicked()
            AppHarness.waitUntil("the empty result", done = answered(model(r).predictionResultData))
            // the predictions screen with no body: loading ends
            val p = Robolectric.buildActivity(PredictionNotificationActivity::class.java).setup().get()
            // With no body the screen still stops loading.
            AppHarness.waitUntil("the empty list") { p.predictionViewModel!!.isLoading.value == false }
            // None of the four activities finished in response to an empty answer.
            assertTrue(listOf(a, b, r, p).none { it.isFinishing })
        } finally {
            AppHarness.server.noContent -= empty
        }
    }
}
