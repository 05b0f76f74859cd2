/*
 * Shows push messages as system notifications and stores this device's messaging token for the
 * signed-in user. When a message arrives, it is logged, and a notification body, if there is one,
 * goes to sendNotification. That method builds a tap action that opens MainActivity when someone
 * is signed in and LoginActivity otherwise. When the token is refreshed, sendRegistrationToServer
 * reads the user's document in the Firestore "users" collection and adds the token to its
 * "messaging_tokens" list. Both paths read FirebaseAuth's current user at the moment they run.
 */
package com.lorbedex.android.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorbedex.android.R
import com.lorbedex.android.activities.LoginActivity
import com.lorbedex.android.activities.MainActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)

        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
        }

        // Only a non-null notification body leads to a notification, so a data-only message is
        // logged and then dropped.
        remoteMessage.notification?.body?.let {
            sendNotification(it)
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
        // With no signed-in user, or a null or empty uid, the method returns and the refreshed
        // token is not stored.
        if (FirebaseAuth.getInstance().currentUser == null || FirebaseAuth.getInstance().currentUser?.uid == null ||
            FirebaseAuth.getInstance().currentUser?.uid.isNullOrEmpty()) return
        FirebaseFirestore.getInstance()
            .collection("users")
            .document(FirebaseAuth.getInstance().currentUser?.uid ?: "")
            .get()
            .addOnSuccessListener { snapshot: DocumentSnapshot? ->
                if (snapshot == null) return@addOnSuccessListener

                // A missing field, or one that is not a list, starts an empty list. For example,
                // with ["a"] stored, token "b" gives ["a","b"] and one write, while token "a"
                // gives no write.
                val tokenList = snapshot.get("messaging_tokens") as? ArrayList<String> ?: ArrayList(1)
                if (!tokenList.contains(token)) {
                    tokenList.add(token)
                    // Writes the whole list back, replacing the field's previous value.
                    snapshot.reference.update("messaging_tokens", tokenList)
                }

            }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(messageBody: String) {
        // The target activity is chosen from the sign-in state when the notification is built, not
        // when it is tapped.
        val intent = if (FirebaseAuth.getInstance().currentUser != null) Intent(this, MainActivity::class.java)
        else Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the existing channel, so calling
            // this for every message is allowed.
            val channel = NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 means each new notification replaces the one shown before it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
