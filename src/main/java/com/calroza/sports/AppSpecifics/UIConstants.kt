/*
 * Keeps fixed labels, key strings, numeric codes and user-facing messages in a companion object,
 * so they are read as UIConstants.NAME without creating an instance. isFromSplash is the only
 * mutable member, and it is one flag shared across the process.
 */
package com.calroza.sports.AppSpecifics

class UIConstants {
    companion object {

        /**
         * This is a var, unlike every other member here, so any code can change it, and every
         * reader sees the latest value.
         */
        var isFromSplash = false
        val dashboard_tab_text_one = "Live Scores"
        val dashboard_tab_text_two = "Fixtures"
        val dashboard_tab_text_three = "Predictions"
        val dashboard_tab_text_four = "Results"
        val dashboard_tab_text_five = "Leaderboard"
        val choose_match_tab_text_one = "Cricket"
        val choose_match_tab_text_two = "Soccer"

        val scorecard_tab_scorecard = "Scorecard"
        val scorecard_tab_teams = "Teams"
        val scorecard_tab_predictions = "Predictions"

        val request_code_for_choose_player = "chooseplayercode"
        val choose_team_one = "TeamOne"
        val choose_team_two = "TeamTwo"

        val PASSWORD = "YOUR_ACCESS_TOKEN"

        val MATCHID = "matchid"
        val MATCHDETAIL = "matchdetail"
        val MATCHSTARTDATE = "matchstartdate"
        val SHORTNAME = "shortname"
        val SCORECARDFROM = "scorecardfrom"
        val predictionStatus = "predictionstatus"


        /**
         * The three prediction states are 0, 1 and 2, so a stored status can be compared directly
         * against these values.
         */
        val predictionYettoBegin = 0
        val predictionStarts = 1
        val predictionClosed = 2

        /**
         * These view-mode codes use 1 for fixtures, 0 for results and 2 for live scores, which
         * differs from the dashboard tab order above.
         */
        val FIXTURES = 1
        val RESULTS = 0
        val LIVESCORES = 2

        val sportsandSeriesRequestCode = 555

        /**
         * These messages are all lower case, so any capitalisation must be done where they are
         * shown.
         */
        val networkerrorRespose = "something went wrong. please try again later."
        val internetErrorRespose = "please check your internet connection and try again later."

        val TEAMSTOSELECT = "teamstoSelect"
        val PLAYEROBJECT = "playerobject"
        val PEOPLECOUNT = "peopleCount"

        val predictionCallFromResult = "predictioncallfromresult"

        val TEAM_A = "teamA"
        val TEAM_B = "teamB"

        val ANDROID_TYPE = "Android-Playit"

        val PlayerID = "playerID"
        val FLAGURL = "flagUrl"

        val FROMNOTIFICATION="notification"

    }


}
