/*
 * Settings menu that adapts to the login state and links out to other screens, system settings and
 * web pages. onCreate picks the template by the LOGIN preference, hides the logout row for guests,
 * and wires a tap counter to the version label. onResume refreshes the push-notification indicator
 * and the unread badge each time the screen comes back, so changes made in system settings show on
 * return. The remaining public methods take a View, matching layout onClick handlers, and each
 * starts one intent.
 */
package com.velvitor.hamanavi.Activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.velvitor.hamanavi.Activity.Member.PassWordActivity
import com.velvitor.hamanavi.Activity.Member.ProfileActivity
import com.velvitor.hamanavi.R

class SettingActivity : ParentActivity() {
    private val PAGE_CATEGORY = 1

    override fun onResume() {
        super.onResume()
        // This is checked on every resume, not once in onCreate, so the on/off label follows
        // changes made in the system screen that pushIntent opens.
        var manager: NotificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        if (manager.areNotificationsEnabled()) {
            findViewById<TextView>(R.id.push_on).visibility = View.VISIBLE
            findViewById<TextView>(R.id.push_off).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.push_on).visibility = View.GONE
            findViewById<TextView>(R.id.push_off).visibility = View.VISIBLE
        }

        // The unread count comes from preferences; for example, "3" shows a badge reading 3. A
        // null value also takes the visible branch, because it does not equal "0".
        var read_cnt: String? = getPreString("read_cnt")
        // Only the exact string "0" hides the badge. Any other value shows it, with the value as
        // its text.
        if ("0".equals(read_cnt)) {
            findViewById<TextView>(R.id._infocount).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id._infocount).visibility = View.VISIBLE
            findViewById<TextView>(R.id._infocount).text = read_cnt
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Guests get the template without login-dependent footer handling, and no logout entry.
        if (getPreBoolean(LOGIN)) {
            setLayout(R.layout.commons_template, R.layout.content_setting)
            super.footerListener(PAGE_CATEGORY)
        } else {
            setLayout(R.layout.commons_no_logintemplate, R.layout.content_setting)
            super.footerNoListener(PAGE_CATEGORY)
            findViewById<TextView>(R.id.setting_Logout).visibility = View.GONE
            findViewById<ImageView>(R.id.setting_Logout_img).visibility = View.GONE
        }

        findViewById<TextView>(R.id.page_title).text =
            resources.getString(R.string.P14_title)
        findViewById<TextView>(R.id.varsion_text).text = "1.16.10"
        // The counter is local to this onCreate and captured by the listener, so it restarts at 0
        // whenever the activity is created. Taps 1 to 10 raise it to 10. From the 11th tap on,
        // each tap shows the toast and the count stays at 10.
        var tapCount: Int = 0
        // After ten taps on the version text a toast is shown
        findViewById<TextView>(R.id.varsion_text).setOnClickListener {
            if (tapCount == 10) {
                Toast.makeText(applicationContext, "252", Toast.LENGTH_SHORT).show()
            } else {
                tapCount += 1
            }
        }
    }

    fun infoIntent(v: View) {
        intenter(InfoActivity::class.java)
    }

    fun pushIntent(v: View) {
        // This opens the system notification settings for this app. Older Android versions read
        // the app_package and app_uid extras, and newer ones read the APP_PACKAGE extra. NEW_TASK
        // starts the screen as its own task, and EXCLUDE_FROM_RECENTS keeps it out of the recents
        // list.
        val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("app_package", "com.velvitor.hamanavi")
        intent.putExtra("app_uid", applicationInfo.uid)
        intent.putExtra("android.provider.extra.APP_PACKAGE", "com.velvitor.hamanavi")
        startActivity(intent)
    }

    fun qaIntent(v: View) {
        intenter(QaActivity::class.java)
    }

    fun termIntent(v: View) {
        intenter(TermActivity::class.java)
    }

    fun privacyIntent(v: View) {
        // This opens a fixed web page through ACTION_VIEW; TermActivity.privacyIntent uses the
        // same address.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.restaurant.example/privacy/"))
        startActivity(i)
    }

    fun proIntent(v: View) {
        intenter(ProfileActivity::class.java)
    }

    fun passIntent(v: View) {
        intenter(PassWordActivity::class.java)
    }

    fun arrelgenIntent(v: View) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.restaurant.example/menu/allergen/"))
        startActivity(i)
    }

    fun inquiryIntent(v: View) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.restaurant.example/contact/"))
        startActivity(i)
    }

    fun evaluationIntent(v: View) {
        // The market: scheme opens the listing in a store app. When no app handles it, the
        // ActivityNotFoundException branch opens the listing's web page instead.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.velvitor.hamanavi")
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.velvitor.hamanavi")
                )
            )
        }
    }

    fun shereIntent(v: View) {
        val intent = Intent()
        // This sends the share_text resource as plain text. No chooser is wrapped around the
        // intent, so the system decides how the target app is picked.
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
        startActivity(intent)
    }

}
