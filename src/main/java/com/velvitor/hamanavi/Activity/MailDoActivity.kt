/*
 * Shows the screen reached after the mail request succeeds, with the same title text as the mail
 * screen. The Tops and Back view handlers and the hardware back key all lead to Back().
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.velvitor.hamanavi.R

class MailDoActivity : ParentActivity() {

    private val PAGE_CATEGORY: Int = 1

    private val string_info_url = "info_url"
    private val string_info_title = "info_title"
    private val string_info_content = "info_content"
    private val string_view_start_day = "view_start_day"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLayout(R.layout.commons_template, R.layout.content_mail_do)
        super.footerListener(PAGE_CATEGORY);

        val text_title = findViewById<TextView>(R.id.page_title)
        text_title.setText(resources.getString(R.string.P2_label7))


    }

    /**
     * Takes a View so it can serve as a click handler, and it behaves the same as the Back(v)
     * override below.
     */
    fun Tops(v: View) {
        Back()
    }

    override fun Back(v: View) {
        Back()
    }

    // バックボタンが押された時は戻る
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back() runs first, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Back()
        }
        return super.onKeyDown(keyCode, event)
    }
}
