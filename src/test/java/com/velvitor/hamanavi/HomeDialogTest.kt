/*
 * Checks which dialog the home screen shows after its top request: update, end of support,
 * maintenance or none, plus the error dialog when the backend is down. home() seeds the backend's
 * version and status, launches MainActivity, and waits until the image list has two children,
 * which marks the reply as handled. shown() then picks out the one dialog fragment that is not the
 * progress dialog.
 */
package com.velvitor.hamanavi

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Dialog.EndFragment
import com.velvitor.hamanavi.Dialog.ErrorDialogFragment
import com.velvitor.hamanavi.Dialog.MenteFragment
import com.velvitor.hamanavi.Dialog.ParentDialogFragment
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.Dialog.UpdateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeDialogTest : AppTest() {

    /** Home after TOP_URL's reply with this version.android and aos_status, and the dialog it shows. */
    private fun home(require: String, v: String, end: String, aos: String = "0"): Pair<MainActivity, ParentDialogFragment?> {
        // These are the keys read from version.android. before, after, date and date2 fill the end
        // dialog's sentence checked below.
        backend.top.state.version = mapOf("android" to mapOf("require" to require, "v" to v, "end" to end,
            "before" to "5.0", "after" to "8.0", "date" to "2027/3/31", "date2" to "2027/4/1"))
        backend.top.state.system_status = mapOf("aos_status" to aos, "message" to "ただいまメンテナンス中です")
        val main = launch(MainActivity::class.java).get()
        idleUntil { main.findViewById<LinearLayout>(R.id.image_list).childCount == 2 }
        return main to shown(main)
    }

    /**
     * singleOrNull gives null both when no such dialog is shown and when more than one is, so a
     * null result also rules out extra dialogs.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.fragments
        .filterIsInstance<ParentDialogFragment>().singleOrNull { it !is ProgressDialogFragment }

    @Test
    fun updateDialogSendsToStore() {
        val (main, update) = home("1", "253", "21")
        update!!.dialog!!.findViewById<View>(R.id.dialog_box).performClick()
        // The update dialog's box starts a store Intent for this package.
        assertEquals("market://details?id=com.velvitor.hamanavi", started(main).dataString)
    }

    @Test
    fun failedCallShowsErrorAndCancelGoesHome() {
        // With the backend stopped the top request fails, which brings up the error dialog instead
        // of a version dialog.
        backend.stop()
        val main = launch(MainActivity::class.java).get()
        idleUntil { shown(main) is ErrorDialogFragment }
        shown(main)!!.dialog!!.cancel()
        assertEquals("MainActivity", target(started(main)))
    }

    @Test
    fun versionAndStatusPickTheDialog() {
        // No update: not required, not newer than 252, or not a number.
        assertNull(home("0", "300", "21").second)
        assertNull(home("1", "252", "21").second)
        assertNull(home("1", "abc", "21").second)
        // Newer: this device (SDK 35) at or above end, or no end, updates; below end it ends.
        assertTrue(home("1", "253", "35").second is UpdateFragment)
        assertTrue(home("1", "253", "").second is UpdateFragment)
        // SDK 35 is below an end of 36, so this case takes EndFragment. Its sentence is assembled
        // from before, date, date2 and after as seeded in home().
        val end = home("1", "253", "36").second as EndFragment
        assertEquals("現在のAndroid 5.0 でのご利用は 2027/3/31 までとなります。2027/4/1 以降はAndroid 8.0 以上の端末でご利用ください。",
            end.dialog!!.findViewById<TextView>(R.id.howtoText1).text.toString())
        // Maintenance shows its message, and its button leaves the app.
        val (main, mente) = home("0", "252", "21", "1")
        assertTrue(mente is MenteFragment)
        assertEquals("ただいまメンテナンス中です", mente!!.dialog!!.findViewById<TextView>(R.id.dialog_text2).text.toString())
        mente.dialog!!.findViewById<View>(R.id.dialog_text3).performClick()
        assertTrue(main.isFinishing)
    }
}
