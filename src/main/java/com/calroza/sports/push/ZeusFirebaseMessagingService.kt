/*
 * Handles Firebase Cloud Messaging callbacks by saving each new token to the app preferences and
 * turning incoming data messages into system notifications. onMessageReceived passes the message
 * to handlePushNotification, which reads "title" and "body" from the data map and calls
 * showNotification. showNotification uses the shared logged-in flag to choose which screen a tap
 * opens. It then builds a high-priority notification on one fixed channel and posts it.
 */
package com.calroza.sports.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calroza.sports.AppSpecifics.UIConstants
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.ui.dashboard.DashboardActivity
import com.calroza.sports.ui.login.LoginActivity
import com.calroza.zeus.utils.Logger

import org.json.JSONObject

class ZeusFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        handlePushNotification(remoteMessage)
    }


    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // The token is saved only when prefs already exists; otherwise nothing is stored here.
        if (OlamSportsApplication.prefs != null){
            Logger.e("======>>>>>TOKEN","" + token)
            OlamSportsApplication.prefs!!.setPushToken(token.toString())
        }
    }


    fun handlePushNotification(remoteMessage: RemoteMessage?) {
        remoteMessage?.let {
            try {
                val json = JSONObject(remoteMessage.getData())
                // getString throws when a key is missing, so a message without a title or body
                // lands in the catch and shows nothing.
                val title = json.getString("title")
                val body = json.getString("body")
                Logger.e("title: $title")
                Logger.e("message: $body")


                showNotification(body,"0","0",title)
            } catch (ex: Exception) {
                Logger.e("Exception: ${ex.message}")
            }
        }
    }

    fun showNotification(message : String?,eventId : String?,apptrovalid : String?,title : String) {
        val loggedIn = OlamSportsApplication.prefs?.isLoggedIn
        // A null prefs makes loggedIn null, so the NullPointerException is thrown; when called
        // from handlePushNotification, it is caught and logged and nothing is posted.
        val pendingIntent: PendingIntent = loggedIn?.let {
            if (it) {
                val intent = Intent(baseContext, DashboardActivity::class.java)
                intent.putExtra(UIConstants.FROMNOTIFICATION,true)
                // Both branches use request code 1 with FLAG_UPDATE_CURRENT, so an existing
                // matching PendingIntent gets its extras updated rather than a second one being
                // made.
                PendingIntent.getActivity(this.baseContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                val intent =  Intent(baseContext, LoginActivity::class.java)
                PendingIntent.getActivity(this.baseContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
        } ?: throw NullPointerException()

        val soundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val name = getString(R.string.app_name)
        val channelId = "myzeus_sports_channel"
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(message))
            .setContentText(message)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setChannelId(channelId)
            .build()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating one whose id already exists leaves it
        // unchanged, so doing it before every post is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The id is the low 32 bits of the current millisecond time, so successive notifications
        // normally get distinct ids and do not replace each other.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
