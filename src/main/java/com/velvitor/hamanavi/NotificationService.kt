/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification.
 * onMessageReceived logs the payload and hands it to sendNotification, which fills one
 * NotificationCompat builder either from the notification payload or from the data map's title,
 * body and link entries. Tapping opens MainActivity, or WebViewActivity with the link as its "url"
 * extra when a data link is present. On Android O and later the "test_id" channel is registered
 * before posting, and every notification uses id 0, so each one replaces the last.
 */
package com.velvitor.hamanavi

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.WebViewActivity

class NotificationService : FirebaseMessagingService() {

    companion object {
        private var TAG = "FirebaseMessagingService"
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
    }

    /**
     * The new token is neither kept nor passed on.
     */
    override fun onNewToken(token: String) {
    }

    // プッシュ通知を受信した時に呼ばれる
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // For notification-payload messages FCM calls this only while the app is in the
        // foreground; in the background the system shows those itself, while data messages still
        // arrive here.
        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }

        sendNotification(remoteMessage)
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message received.
     */
    private fun sendNotification(remoteMessage: RemoteMessage) {
        val intent: Intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP brings an existing MainActivity forward and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // ここで通知を構成する。
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, "test_id")
            .setSmallIcon(R.drawable.old_icon)

        if(remoteMessage.notification != null) {
            val notification = remoteMessage.notification
            // Request code 0 with an equal intent means repeated notifications share one
            // PendingIntent.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            // Both branches set the same style, sound and tap behaviour; only the sources of the
            // title and text differ. setPriority matters only below O, since from O onward the
            // channel's importance decides instead.
            notificationBuilder.setColor(Color.parseColor("#00ABA9"))
                .setShowWhen(true) // 時間表示
                .setWhen(System.currentTimeMillis()) // タイムスタンプ 細かい時間などは操作
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC) // API21以上で必要
                .setContentIntent(pendingIntent)
                .setContentTitle(notification?.title)
                .setContentText(notification?.body)

            Log.e("url:",notification?.link.toString())
            Log.e("kbns","notification")

        }else{ // dataはタイトル・本文・リンクを個別に受け取る
            Log.e("kbns","data")
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            // A missing title or body key leaves that field empty.
            notificationBuilder.setColor(Color.parseColor("#00ABA9"))
                .setShowWhen(true) // 時間表示
                .setWhen(System.currentTimeMillis()) // タイムスタンプ 細かい時間などは操作
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC) // API21以上で必要
                .setContentIntent(pendingIntent)
                .setContentTitle(remoteMessage.data?.get("title"))
                .setContentText(remoteMessage.data?.get("body"))

            // A link swaps the MainActivity tap target for WebViewActivity; the time-based request
            // code gives this PendingIntent an identity separate from the one with request code 0.
            if(remoteMessage.data?.get("link") != null){
                val intent2 = Intent(this,WebViewActivity::class.java)
                intent2.putExtra("url",remoteMessage.data?.get("link").toString())

                notificationBuilder.setContentIntent(
                    PendingIntent.getActivity(
                        this,
                        System.currentTimeMillis().toInt(),
                        intent2,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name and description, so its
            // importance stays as first set.
            val channel = NotificationChannel("test_id",
                "hama-sushi",
                NotificationManager.IMPORTANCE_HIGH)
            channel.description = "description"
            channel.setShowBadge(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 replaces any notification still showing from an earlier message.
        notificationManager.notify(0,notificationBuilder.build())
    }
}
