/*
 * Robolectric tests of the settings screen and the pages it links to. Each screen is launched from
 * the Intent the previous one started, so it gets the extras a click would give it. tap finds a
 * row by its label, clicks it and hands back the started Intent. target reduces that Intent to an
 * activity's short name, else its data URI, else its action.
 */
package com.velvitor.hamanavi

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.PrivacyActivity
import com.velvitor.hamanavi.Activity.QaActivity
import com.velvitor.hamanavi.Activity.SettingActivity
import com.velvitor.hamanavi.Activity.TermActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Clicks the view of [activity] whose text holds [label], and returns the screen it started. */
fun AppTest.tap(activity: Activity, label: String): Intent {
    // findViewsWithText with FIND_VIEWS_WITH_TEXT collects the views under main_body whose text
    // contains label, ignoring case, so a label may be part of a longer text. single() then fails
    // the test when no view or more than one view matches, which keeps every label unambiguous.
    val found = ArrayList<View>()
    activity.findViewById<View>(R.id.main_body).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
    found.single().performClick()
    return started(activity)
}

/** The activity's short name, else the address or the action, that [intent] opens. */
fun target(intent: Intent) = intent.component?.className?.substringAfterLast('.') ?: intent.dataString ?: intent.action

class SettingTest : AppTest() {

    @Test
    fun guestSettingsFromHome() {
        val main = launch(MainActivity::class.java).get()
        idleUntil { main.findViewById<LinearLayout>(R.id.image_list).childCount == 2 }
        main.findViewById<View>(R.id.header_option_img).performClick()
        val setting = launch(SettingActivity::class.java, started(main)).get()
        assertEquals(View.GONE, setting.findViewById<View>(R.id.setting_Logout).visibility)
        assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.push_on).visibility)
        assertEquals("2", setting.findViewById<TextView>(R.id._infocount).text.toString())
        assertEquals("1.16.10", setting.findViewById<TextView>(R.id.varsion_text).text.toString())
        val site = "https://www.restaurant.example/"
        // Each expected value has the form that target yields. In-app screens give a short class
        // name, and web pages and the store page give a data URI. Notification settings and
        // sharing give a bare action, so for those the Intent must carry neither component nor
        // data.
        val rows = mapOf("お知らせ" to "InfoActivity", "プッシュ通知" to "android.settings.APP_NOTIFICATION_SETTINGS",
            "よくある質問" to "QaActivity", "利用規約" to "TermActivity", "プライバシーポリシー" to site + "privacy/",
            "会員情報" to "ProfileActivity", "パスワード変更" to "PassWordActivity", "アレルゲン情報" to site + "menu/allergen/",
            "お問い合わせ" to site + "contact/", "アプリを評価する" to "market://details?id=com.velvitor.hamanavi",
            "アプリをシェアする" to Intent.ACTION_SEND)
        // The label is the assertion message, so a failure names the row that went to the wrong
        // place.
        for ((label, screen) in rows) assertEquals(label, screen, target(tap(setting, label)))
    }

    @Test
    fun memberSettingsWithPushOffLogOut() {
        started(logIn())
        // Notifications are disabled on the shadowed NotificationManager, so the screen is
        // expected to show push_off where the guest test saw push_on.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val setting = launch(SettingActivity::class.java).get()
        assertNotNull(setting.findViewById<View>(R.id.tab_reseve_img))
        assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.push_off).visibility)
        assertEquals("MainActivity", target(tap(setting, "ログアウト")))
        assertFalse(setting.getPreBoolean("Login"))
        assertEquals("ログアウトしました", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun qaTermAndPrivacyPagesOpenTheirLinks() {
        val setting = launch(SettingActivity::class.java).get()
        val qa = launch(QaActivity::class.java, tap(setting, "よくある質問")).get()
        assertEquals("LoginFormActivity", target(tap(qa, "ログインはこちら")))
        assertEquals("ReminderActivity", target(tap(qa, "パスワードの再設定はこちら")))
        assertEquals("LoginFormActivity", target(tap(qa, "退会の手続きはこちら")))
        val term = launch(TermActivity::class.java, tap(setting, "利用規約")).get()
        assertEquals("https://www.restaurant.example/privacy/", target(tap(term, "プライバシーポリシーをご覧ください")))
        // PrivacyActivity is launched directly because the settings row of that name opens the web
        // page instead (see rows).
        val privacy = launch(PrivacyActivity::class.java).get()
        assertEquals("https://www.restaurant.example/privacy/", target(tap(privacy, "全文はこちら")))
    }
}
