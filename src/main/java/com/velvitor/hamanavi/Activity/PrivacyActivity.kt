/*
 * Shows a static privacy screen with the standard template and footer, and takes its title from
 * resources. Tapping body_2 opens the address in the P14_12_link string resource through
 * ACTION_VIEW, so an outside app such as a browser shows it.
 */
package com.velvitor.hamanavi.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.velvitor.hamanavi.R

class PrivacyActivity : ParentActivity() {
    private val PAGE_CATEGORY = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(R.layout.commons_template, R.layout.content_privacy)
        super.footerListener(PAGE_CATEGORY)

        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P14_label12)

        findViewById<TextView>(R.id.body_2).setOnClickListener(){
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.P14_12_link)))
            startActivity(i)
        }

    }

}
