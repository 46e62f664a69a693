/*
 * Checks the pure rules behind the dashboard lists against real clocks: which matches open or
 * close for prediction, how the date helpers count and format, and that the dashboard badge shows
 * the server's open-prediction count. Start dates are built relative to now with inFuture, so each
 * case is a distance from the start rather than a fixed date. The badge test first saves one pick,
 * so that the count it compares must be below the number of match groups.
 */
package com.calroza.sports

import android.support.design.widget.TabLayout
import android.widget.TextView
import com.calroza.sports.AppSpecifics.AppSpecificMethods
import com.calroza.sports.ui.dashboard.DashboardActivity
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.zeus.utils.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

/** A server-format start date [ms] from now (a few seconds ahead, so truncation lands on the intended count). */
internal fun inFuture(ms: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(Date(System.currentTimeMillis() + ms + 5000))

/** The rules the dashboard's lists rest on: the 12-hour prediction window, the date helpers and the badge count. */
@RunWith(RobolectricTestRunner::class)
class MatchRulesTest {
    @Before
    fun setUp() {
        // Reading the property runs its initialiser before any test needs the server.
        AppHarness.server
    }

    private val minute = 60_000L
    private val hour = 60 * minute

    // Only the start date varies; every other constructor argument is fixed, so each match differs
    // from the others by its distance from now alone.
    private fun match(startDate: String?) =
        EntityObject(null, null, null, null, null, null, null, null, null, null, null, null, null, startDate, null, "1", null, null, null)

    @Test
    fun predictionWindowOpensTwelveHoursBeforeStartAndClosesOnTheMinuteRule() {
        val soon = match(inFuture(5 * hour))
        val boundary = match(inFuture(12 * hour + 30 * minute))
        val early = match(inFuture(13 * hour + 10 * minute))
        val later = match(inFuture(13 * hour + 45 * minute))
        // Both flags are preset to true so that the later assert can show a missing date leaves
        // them untouched.
        val undated = match(null).apply { isPredictionStarts = true; isPredictionClosed = true }
        val lastMinutes = match(inFuture(20 * minute))
        val started = match(inFuture(-90 * minute))
        // All seven matches go through in one list call, and each object's flags are set in place.
        AppSpecificMethods.Validate12hrscheck(listOf(soon, boundary, early, later, undated, lastMinutes, started))
        assertTrue(soon.isPredictionStarts)
        assertFalse(soon.isPredictionClosed)
        // Closed from 30 minutes before the start on.
        assertTrue(lastMinutes.isPredictionClosed && started.isPredictionClosed)
        // At 12 h 30 m ahead the window is not yet open, so the opening is strictly inside twelve
        // whole hours.
        assertFalse(boundary.isPredictionStarts)
        assertFalse(early.isPredictionStarts)
        // 13 h 10 m counts as closed but 13 h 45 m does not, so the closed flag here follows the
        // leftover minutes past the whole hours, not the total distance.
        assertTrue(early.isPredictionClosed)
        assertFalse(later.isPredictionClosed)
        assertTrue(undated.isPredictionStarts && undated.isPredictionClosed)

        val start = inFuture(20 * hour)
        // The opening is exactly twelve hours before the parsed start, to the millisecond.
        assertEquals(DateUtil.getDateFromString(start).time - 12 * hour, AppSpecificMethods.getPredictionStartDate(start).time)
    }

    @Test
    fun dateHelpersCountWholeUnitsAndFormatServerDates() {
        val now = Date(1_700_000_000_000L)
        // Whole hours truncate toward zero: +90 min gives 1, and -90 min gives -1, not -2.
        assertEquals(1L, DateUtil.CalculatehoursDifferenceBetweenTwoObjects(Date(now.time + 90 * minute), now))
        assertEquals(-1L, DateUtil.CalculatehoursDifferenceBetweenTwoObjects(Date(now.time - 90 * minute), now))
        // Only the minutes beyond whole hours count: 2 h 15 m gives 15.
        assertEquals(15L, DateUtil.CalculateMinuteDifferenceTwoObjects(Date(now.time + 2 * hour + 15 * minute), now))

        // The opening is 12 h before the start, so 51 h 5 m ahead leaves 39 h 5 m, which is shown
        // as 1 day 15 hours 5 min; the 5-second lead in inFuture keeps the minutes from truncating
        // to 4.
        assertEquals("1 day 15 hours 5 min remaining to start prediction",
            DateUtil.CalculateRemainingPredection(inFuture(12 * hour + 39 * hour + 5 * minute)))
        assertEquals("1 hour 20 min remaining to start prediction",
            DateUtil.CalculateRemainingPredection(inFuture(13 * hour + 20 * minute)))

        assertEquals("05 Mar 2024", DateUtil.ConvertServerDatetoDisplayDate("2024-03-05T12:00:00.000+0000"))
        // A space-separated date without seconds or zone is accepted as well.
        assertEquals("05 Mar 2024", DateUtil.ConvertServerDatetoDisplayDate("2024-03-05 18:30"))
        // Text that fits neither format gives an empty string rather than an exception.
        assertEquals("", DateUtil.ConvertServerDatetoDisplayDate("soon"))
        // A week runs Monday to Sunday, from a Thursday and from its Sunday alike.
        assertEquals("2026-12-14" to "2026-12-20", DateUtil.getStartOfWeekUI("17 Dec 2026") to DateUtil.getEndOfweekUI("17 Dec 2026"))
        // On the Sunday itself the week still ends that day, not a week later.
        assertEquals("2026-12-20", DateUtil.getEndOfweekUI("20 Dec 2026"))
    }

    @Test
    fun badgeCountsOnlyGroupsNotYetPredicted() {
        AppHarness.signIn(account = "acct-eva", mail = "eva.lind@calroza.example")
        val cookie = AppHarness.cookie()
        fun api(method: String, path: String, body: String? = null) = AppHarness.http(method, "api/$path", body, cookie)
        // Saving a pick for 1007 leaves at least one group predicted, so the open count must fall
        // below the group count.
        api("POST", "prediction/user-prediction", """{"sportsMatch":{"id":"1007"},"sportsMatchTeam":{"id":"1"}}""")
        val upcoming = api("GET", "prediction/upcoming-predictions").getAsJsonObject("entity")
        val open = upcoming.get("totalPredictionCount").asString
        // The count comes back as a string and is compared as a number.
        assertTrue(open.toInt() < upcoming.getAsJsonObject("matches").size())

        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The third tab (index 2) carries the prediction badge in its custom view.
        val badge = activity.findViewById<TabLayout>(R.id.dashboard_tab).getTabAt(2)!!.customView!!
            .findViewById<TextView>(R.id.prediction_badge_tv)
        // The badge is filled after an asynchronous load, so the test polls until it shows the
        // server's count.
        AppHarness.waitUntil("the badge") { badge.text.toString() == open }
    }
}
