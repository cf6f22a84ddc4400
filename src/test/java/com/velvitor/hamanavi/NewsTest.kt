/*
 * Checks the notice screens against the test backend. The first test goes from settings to the
 * notice list, opens a notice and its link, then opens the same notice again after the server has
 * dropped it. The second test reads the "new" labels in the list and the badge on home. Each
 * launch loads its data asynchronously, so the tests wait with idleUntil before they assert.
 * Between launches, backend.top.state.notices is changed so that the next load sees the change.
 */
package com.velvitor.hamanavi

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velvitor.hamanavi.Activity.InfoActivity
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.NewsActivity
import com.velvitor.hamanavi.Activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NewsTest : AppTest() {

    @Test
    fun newsListOpensANoticeAndItsLink() {
        val setting = launch(SettingActivity::class.java).get()
        val info = launch(InfoActivity::class.java, tap(setting, "お知らせ")).get()
        val list = info.findViewById<LinearLayout>(R.id.inifolist)
        // The list fills asynchronously, so the test waits for both rows before it clicks the
        // second one.
        idleUntil { list.childCount == 2 }
        list.getChildAt(1).performClick()
        // The row starts NewsActivity once, with the notice's id.
        val toNews = started(info)
        assertEquals("2", toNews.getStringExtra("id"))
        // Once the row's intent has been taken, a null next intent shows that the click started
        // only one screen.
        assertNull(shadowOf(info).nextStartedActivity)
        val news = launch(NewsActivity::class.java, toNews).get()
        val urls = news.findViewById<TextView>(R.id.urls)
        // The link turns visible once the notice has arrived, so the title and body below are
        // asserted only after that.
        idleUntil { urls.visibility == View.VISIBLE }
        assertEquals("年末年始の営業時間", news.findViewById<TextView>(R.id.new_title).text.toString())
        assertEquals("年末年始の営業時間は店舗ごとに異なります。", news.findViewById<TextView>(R.id.body).text.toString())
        urls.performClick()
        assertEquals("https://www.example.com/news/2", started(news).dataString)
        // A notice the server no longer has: its error reply closes the progress dialog.
        backend.top.state.notices.removeAt(1)
        val gone = launch(NewsActivity::class.java, toNews).get()
        gone.showsError()
    }

    @Test
    fun newLabelAndBadgeFollowReadInfo() {
        // Each call launches a new list screen. Opening the list counts as reading the notices, so
        // every call changes what the next badge() and labels() see.
        fun labels(): List<Int> {
            val list = launch(InfoActivity::class.java).get().findViewById<LinearLayout>(R.id.inifolist)
            idleUntil { list.childCount == backend.top.state.notices.size }
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.infonew).visibility }
        }
        fun badge(): Int {
            val main = launch(MainActivity::class.java).get()
            idleUntil { main.findViewById<LinearLayout>(R.id.image_list).childCount == 2 }
            return main.findViewById<View>(R.id.info_batch).visibility
        }
        // The order of these calls matters: the first badge sees unread notices, labels then shows
        // them as new and records them as read, and the next pair sees no badge and hidden labels.
        assertEquals(View.VISIBLE, badge())
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), labels())
        assertEquals(View.GONE, badge())
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), labels())
        // A notice with a new id brings the badge back and marks only its own row as new.
        backend.top.state.notices.add(mapOf("info_id" to "3", "view_start_day" to "2026-12-16",
            "info_title" to "新メニュー", "info_content" to "", "info_url" to ""))
        assertEquals(View.VISIBLE, badge())
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), labels())
    }
}
