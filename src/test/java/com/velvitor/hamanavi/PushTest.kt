/*
 * Feeds push messages to NotificationService by hand and checks what appears. It checks the posted
 * notification's title and text, and the screen that tapping the notification would open. One
 * message carries a notification part and opens home. The other carries only data with a link,
 * which opens in the web view.
 */
package com.velvitor.hamanavi

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    /** The notification that a message posts, and the screen that tapping it opens. */
    private fun push(message: RemoteMessage): Pair<Notification, Intent> {
        // The service is built and created directly, and onMessageReceived is called as if a
        // message had arrived.
        Robolectric.buildService(NotificationService::class.java).create().get().onMessageReceived(message)
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // single() fails the test if the message posted no notification or more than one.
        val notification = shadowOf(manager).allNotifications.single()
        // savedIntent is the intent inside the notification's content PendingIntent, which is what
        // a tap would start.
        return notification to shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun noticeShowsTitleAndBodyAndOpensHome() {
        // The data map is empty here, so the title and body can only come from the notification
        // part.
        val (notification, tap) = push(RemoteMessage(mapOf(), RemoteMessage.Notification("冬の味覚フェア", "本日から開催", null)))
        assertEquals("冬の味覚フェア", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("本日から開催", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun dataLinkOpensWebView() {
        // This message is data only: title, body and link all sit in the data map.
        val (notification, tap) = push(RemoteMessage(mapOf("title" to "年末年始", "body" to "営業時間のお知らせ",
            "link" to "http://www.example.com/news/2"), null))
        assertEquals("年末年始", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val web = launch(WebViewActivity::class.java, tap).get()
        assertEquals("お知らせ", web.findViewById<TextView>(R.id.page_title).text.toString())
        // The link was sent with http and the web view loads it with https.
        assertEquals("https://www.example.com/news/2", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
