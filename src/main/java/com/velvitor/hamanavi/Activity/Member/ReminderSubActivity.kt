/*
 * Shows a fixed page in the common template with the same title and footer category as
 * ReminderNewActivity, calling chkLogin(true) before super.onCreate. Tops returns to MainActivity.
 */
package com.velvitor.hamanavi.Activity.Member

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.R

class ReminderSubActivity : ParentActivity() {

    private val PAGE_CATEGORY = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        chkLogin(true)
        super.onCreate(savedInstanceState)
        setLayout(R.layout.commons_template, R.layout.content_reminder_sub)
        super.footerListener(PAGE_CATEGORY)
        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P15_title)
    }

    fun Tops(v:View){
        intenter(MainActivity::class.java)
    }
}
