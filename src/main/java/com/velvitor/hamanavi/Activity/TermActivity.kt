/*
 * Terms screen using the standard template, with its title from resources and the shared footer.
 * privacyIntent opens the same fixed privacy page as SettingActivity.privacyIntent, and its View
 * parameter fits a layout onClick handler.
 */
package com.velvitor.hamanavi.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velvitor.hamanavi.R

class TermActivity : ParentActivity() {
    private val PAGE_CATEGORY = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(R.layout.commons_template, R.layout.content_term)
        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P14_label11)
        super.footerListener(PAGE_CATEGORY)
    }

    fun privacyIntent(v: View) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.restaurant.example/privacy/"))
        startActivity(i)
    }
}
