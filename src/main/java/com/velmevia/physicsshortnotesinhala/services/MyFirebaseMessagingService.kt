/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new token is stored under the
 * signed-in user in Firestore. An incoming message is logged and may be shown as a system
 * notification. It is shown only when the message has a notification payload with title, body and
 * channelId all set, the channel is "chat", and the top activity of the foreground task is not
 * ChatActivity. The notification opens MainActivity, and on Oreo and later its channel is created
 * before posting.
 */
package com.velmevia.physicsshortnotesinhala.services

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.velmevia.physicsshortnotesinhala.R
import com.velmevia.physicsshortnotesinhala.activity.ChatActivity
import com.velmevia.physicsshortnotesinhala.activity.MainActivity
import com.velmevia.physicsshortnotesinhala.utils.FirestoreUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Objects

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val TAG = "MyFirebaseMsgService"

    /**
     * Kept in the companion so other code can add a token without an instance of the service.
     */
    companion object {
        /**
         * Adds the given FCM registration token to the user's tokens in Firestore,
         * unless it is already there.
         */
        fun addTokenToFirestore(newRegistrationToken: String) {
            Objects.requireNonNull(
                newRegistrationToken,
                "FCM token is null."
            )
            // The callback receives the user's current token list; with stored tokens [a, b], a
            // new token c writes back [a, b, c], while b writes nothing.
            FirestoreUtil.getFCMRegistrationTokens(newRegistrationToken) { tokens: MutableList<String> ->
                //if token already added in firestore previously, return
                if (tokens.contains(newRegistrationToken)) {
                    return@getFCMRegistrationTokens
                }
                tokens.add(newRegistrationToken)
                // The whole list is written back, not just the new token.
                FirestoreUtil.setFCMRegistrationTokens(tokens)
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "onMessageReceived")
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "From: " + remoteMessage.from)
        Log.d(
            TAG,
            "messageId: " + remoteMessage.messageId
        )
        Log.d(
            TAG,
            "messageType: " + remoteMessage.messageType
        )
        Log.d(
            TAG,
            "sentTime: " + remoteMessage.sentTime
        )
        Log.d(
            TAG,
            "senderId: " + remoteMessage.senderId
        )
        Log.d(
            TAG,
            "ttl: " + remoteMessage.ttl
        )
        val activityManager =
            getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Only the foreground task is requested. With no running task the result is empty and
        // no screen is on top.
        val taskInfo =
            activityManager.getRunningTasks(1)
        // With no running task, activityName is null; null.equals on a String? gives false, so the
        // notification is still allowed.
        val activityName =
            taskInfo.firstOrNull()?.topActivity?.className
        Log.d(TAG, activityName.toString())
        //Check if message contains a notification payload.
        if (remoteMessage.notification != null && !activityName.equals(
                ChatActivity::class.java.name
            )
        ) {
            Log.d(
                TAG,
                "Message Notification title: " + remoteMessage.notification!!.title
            )
            Log.d(
                TAG,
                "Message Notification Body: " + remoteMessage.notification!!.body
            )
            Log.d(
                TAG,
                "Message Notification channelId: " + remoteMessage.notification!!.channelId
            )
            Log.d(
                TAG,
                "Message Notification eventTime: " + remoteMessage.notification!!.eventTime
            )
            val title =
                remoteMessage.notification!!.title
            val body =
                remoteMessage.notification!!.body
            val channelId =
                remoteMessage.notification!!.channelId
            // A payload missing any of title, body or channelId is logged above but shows nothing.
            if (title != null && body != null && channelId != null) {
                // only notifications on the chat channel are shown
                if (channelId.equals("chat")) {
                    sendNotification(title, body, channelId)
                }
            }
        }
    }


    override fun onNewToken(refreshedToken: String) {
        Log.d(TAG, "onNewToken")
        super.onNewToken(refreshedToken)
        Log.d(TAG, "Refreshed token: $refreshedToken")

        // add token to firestore database
        if (FirebaseAuth.getInstance().currentUser != null) {
            addTokenToFirestore(refreshedToken)
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(
        title: String,
        messageBody: String,
        channelId: String
    ) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP brings an existing MainActivity to the top and closes the activities above it
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets the pending intent be sent only once, so the notification opens the
        // app a single time.
        val pendingIntent =
            PendingIntent.getActivity(
                this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT
            )

        val notificationBuilder =
            NotificationCompat.Builder(
                this,
                channelId
            )
                .setSmallIcon(R.drawable.ic_baseline_message_24)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // runs on every notification.
            val channel =
                NotificationChannel(
                    channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            notificationManager.createNotificationChannel(channel)
        }
        // The id is always 0, so each new notification replaces the one shown before it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
