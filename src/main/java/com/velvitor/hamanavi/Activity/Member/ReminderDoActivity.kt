/*
 * Shows the page that follows a reminder request, using the same template and footer category as
 * the other member screens and the P15 title string. The Tops button, the Back button and the
 * hardware back key all lead to the no-argument Back().
 */
package com.velvitor.hamanavi.Activity.Member

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.R

class ReminderDoActivity : ParentActivity() {
    private val PAGE_CATEGORY = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(
                R.layout.commons_template,
                R.layout.content_reminder_do
        )
        super.footerListener(PAGE_CATEGORY)
        val title = resources.getString(R.string.P15_title)
        val title_view = findViewById<TextView>(R.id.page_title)
        title_view.text = title
    }
    fun Tops(v: View) {
        this.Back()
    }


    public override fun Back(v: View) {
        this.Back()
    }

    /**
     * For the back key, Back() runs and the event is still passed to the superclass rather than
     * being consumed here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.Back()

        }
        return super.onKeyDown(keyCode, event)
    }
}
