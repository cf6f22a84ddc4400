/*
 * Q&A screen whose help buttons route the user by the LOGIN preference. Login and exit help go to
 * the main or exit screen for logged-in users and to the login form for guests. Reminder help
 * always opens ReminderActivity.
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velvitor.hamanavi.Activity.Member.ReminderActivity
import com.velvitor.hamanavi.R

class QaActivity : ParentActivity() {
    private val PAGE_CATEGORY = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(R.layout.commons_template, R.layout.content_qa)
        super.footerListener(PAGE_CATEGORY)

        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P14_label5)

    }

    /**
     * This method is public with a single View parameter, as a layout onClick handler requires;
     * the view itself is not used.
     */
    fun LoginIntent(v: View) {
        if (getPreBoolean(LOGIN)) {
            intenter(MainActivity::class.java)
        } else {
            intenter(LoginFormActivity::class.java)
        }
    }
    fun ReminderIntent(v: View){
        intenter(ReminderActivity::class.java)
    }
    fun ExitIntent(v: View){
        if (getPreBoolean(LOGIN)) {
            intenter(ExitActivity::class.java)
        } else {
            intenter(LoginFormActivity::class.java)
        }
    }

}
