/*
 * Robolectric test of the launch chain as a guest: StartActivity starts InitActivity, which starts
 * MainActivity. Each screen is launched from the Intent its predecessor started.
 */
package com.velvitor.hamanavi

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.velvitor.hamanavi.Activity.InitActivity
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun startReachesHomeAsGuest() {
        val start = launch(StartActivity::class.java).get()
        val toInit = started(start)
        assertEquals(InitActivity::class.java.name, toInit.component!!.className)

        val init = launch(InitActivity::class.java, toInit).get()
        val splash = init.findViewById<ImageView>(R.id.splash_view)
        // InitActivity's next Intent is read only after its splash image has a drawable.
        idleUntil { splash.drawable != null }
        val toMain = started(init)
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // The start downloaded the menus.
        assertNotNull(init.getFileStreamPath("aburi.csv").takeIf { it.length() > 0 })

        val main = launch(MainActivity::class.java, toMain).get()
        val banners = main.findViewById<LinearLayout>(R.id.image_list)
        idleUntil { banners.childCount == 2 }
        // A visible tab_member_img marks Home's guest template.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tab_member_img).visibility)
    }
}
