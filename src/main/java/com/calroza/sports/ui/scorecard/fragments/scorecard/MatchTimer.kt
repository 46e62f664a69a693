/*
 * Counts down to a match start and, on each tick, splits the remaining milliseconds into days,
 * hours, minutes and seconds. Each part is written, zero-padded to two digits, into its own
 * TextView in the fragment's view; the day count can show more digits once it passes 99.
 */
package com.calroza.sports.ui.scorecard.fragments.scorecard

import android.os.CountDownTimer
import android.widget.TextView

import com.calroza.sports.R

class MatchTimer(
    private val fragment: MatchScorecardFragment,
    private val matchStartDate: String, millisInFuture: Long, countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {

    }

    override fun onTick(millisUntilFinished: Long) {
        val sixty = 60L
        val minuteInMillis = sixty * 1000L
        val hourInMillis = sixty * minuteInMillis
        val dayInMillis = 24 * hourInMillis
        // Each unit is taken from the remainder of the next larger one, so the four parts never
        // overlap; for example 90061000 ms gives 1 day, remainder 3661000 gives 1 hour, remainder
        // 61000 gives 1 minute and 1 second, shown as 01 01 01 01.
        val days = millisUntilFinished / dayInMillis
        val remainderOfDay = millisUntilFinished % dayInMillis
        val hours = remainderOfDay / hourInMillis
        val remainderOfHour = remainderOfDay % hourInMillis
        val minutes = remainderOfHour / minuteInMillis
        val seconds = remainderOfHour % minuteInMillis / 1000L
        fragment.view!!.findViewById<TextView>(R.id.tv_hour_match_begins).text =
            String.format("%02d", hours)
        fragment.view!!.findViewById<TextView>(R.id.tv_minute_match_begins).text =
            String.format("%02d", minutes)
        fragment.view!!.findViewById<TextView>(R.id.tv_seconds_match_begins).text =
            String.format("%02d", seconds)
        fragment.view!!.findViewById<TextView>(R.id.tv_days_match_begins).text =
            String.format("%02d", days)
    }
}
