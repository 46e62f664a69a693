package com.calroza.sports.AppSpecifics

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.calroza.sports.R
import com.calroza.sports.responses.VersionObject
import com.calroza.sports.ui.dashboard.fragments.livescores.model.EntityObject
import com.calroza.sports.ui.dashboard.fragments.livescores.model.TeamsObject
import com.calroza.zeus.utils.DateUtil
import com.google.gson.JsonElement
import java.util.Calendar
import java.util.Date

/**
 * Helpers shared by the screens and list adapters.
 */
class AppSpecificMethods {
    companion object {

        /**
         * True unless the server lists a different version for this app type (ANDROID_TYPE) than
         * the installed versionName. Versions compare as text.
         */
        fun checkAppVersion(pm: PackageManager, packageName: String, versions: List<VersionObject>): Boolean {
            val installed = pm.getPackageInfo(packageName, 0).versionName
            return versions.none { it.type == UIConstants.ANDROID_TYPE && it.version != installed }
        }

        /**
         * @appInstalledOrNot => To check whether the given package is installed or not
         */
        fun appInstalledOrNot(packageName: String, pm: PackageManager): Boolean {
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                // ignore
            }
            return false
        }

        /**
         * True when the installed package is enabled; throws NameNotFoundException when it is not
         * installed.
         */
        fun appEnabledOrDisabled(pm: PackageManager, packageName: String): Boolean {
            return pm.getApplicationInfo(packageName, 0).enabled
        }

        /**
         * Team logos and flags; the flag drawable shows when the image cannot be loaded.
         */
        fun setImageIntoView(context: Context, imageView: ImageView, url: String?) {
            Glide.with(context).load(url).apply(RequestOptions().error(R.drawable.ic_flag)).into(imageView)
        }

        /**
         * Player pictures; the profile drawable shows when the image cannot be loaded.
         */
        fun SetPlayerImage(context: Context, imageView: ImageView, url: String) {
            Glide.with(context).load(url).apply(RequestOptions().error(R.drawable.ic_profile)).into(imageView)
        }

        fun SetPlayerDetailImage(context: Context, imageView: ImageView, url: String) {
            SetPlayerImage(context, imageView, url)
        }

        /**
         * The server start date of the match, read from its first team.
         */
        fun getMatchStartDate(teamsObject: TeamsObject): String? {
            return teamsObject.teams?.getOrNull(0)?.startDate
        }

        /**
         * "A v B" from the two teams' short names, or "A v " without a second team.
         */
        fun getshortName(teamsObject: TeamsObject): String {
            var short = ""
            teamsObject.teams?.getOrNull(0)?.shortTeamName?.let { short = it + " v " }
            teamsObject.teams?.getOrNull(1)?.shortTeamName?.let { short += it }
            return short
        }

        /**
         * Colours one team's name, score and overs: the accent colour marks the batting side.
         */
        fun makeTeamAsBating(name: TextView, score: TextView, overs: TextView, color: Int) {
            name.setTextColor(color)
            score.setTextColor(color)
            overs.setTextColor(color)
        }

        /**
         * predictinfo maps "teamA" and "teamB" to the share of predictions (in percent) for each
         * side. teamName picks the side; without a value for it the side's prediction views are
         * hidden.
         */
        fun setPredictInfo(predictinfo: JsonElement?, team: EntityObject, tvpredictteam: TextView, tvPredictPercentTeam: TextView,
                           tvPredDesc: TextView, teamName: String, percentBar: View) {
            val percent = predictinfo?.takeIf { it.isJsonObject }?.asJsonObject?.get(teamName)?.takeIf { !it.isJsonNull }?.asFloat
            val visibility = if (percent == null) View.GONE else View.VISIBLE
            tvpredictteam.visibility = visibility
            tvPredictPercentTeam.visibility = visibility
            tvPredDesc.visibility = visibility
            percentBar.visibility = visibility
            percent ?: return
            tvpredictteam.text = team.shortTeamName
            tvPredictPercentTeam.text = "${Math.round(percent)}%"
            (percentBar.layoutParams as? LinearLayout.LayoutParams)?.let {
                it.weight = percent
                percentBar.layoutParams = it
            }
        }

        // With an hour difference of 5, predictionStarts becomes true and predictionClosed false;
        // under 30 minutes before the start, or after it, predictionClosed is true. At 12 hours or
        // more, predictionStarts is false and predictionClosed is true only when the minute
        // difference is under 30.
        fun Validate12hrscheck(matchDetails: List<EntityObject>?) {
          if (matchDetails!=null){
            for (match in matchDetails){
              // A match with no start date keeps its existing flags.
              val startDate=match.startDate?:continue
              val start = DateUtil.getDateFromString(startDate)
              val now = DateUtil.getCurrentDeviceDateObject()
              val hoursToStart= DateUtil.CalculatehoursDifferenceBetweenTwoObjects(start, now)
              // Only the part of the gap below a whole hour.
              val minutesToStart = DateUtil.CalculateMinuteDifferenceTwoObjects(start, now)
              if (hoursToStart<12){
                match.isPredictionStarts=true
                // Closed from 30 minutes before the start on.
                match.isPredictionClosed = hoursToStart < 1 && minutesToStart < 30
              }else{
                match.isPredictionClosed = minutesToStart < 30
                match.isPredictionStarts=false

              }
            }
          }
        }

        /**
         * Predictions open 12 hours before the match starts.
         */
        fun getPredictionStartDate(matchStartDate: String): Date {
            val cal = Calendar.getInstance()
            cal.time = DateUtil.getDateFromString(matchStartDate)
            cal.add(Calendar.HOUR, -12)
            return cal.time
        }
    }
}
