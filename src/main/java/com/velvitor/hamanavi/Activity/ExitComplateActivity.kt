/*
 * Shows the exit-complete page with the same title and footer category as ExitActivity, sends Tops
 * to MainActivity, and calls Back() on the back key.
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.velvitor.hamanavi.R

class ExitComplateActivity : ParentActivity() {
    private val PAGE_CATEGORY = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(R.layout.commons_template, R.layout.content_exitcomplate)
        this.footerListener(PAGE_CATEGORY)
        this.findViewById<TextView>(R.id.page_title).setText(resources.getString(R.string.P17_title))

    }

    fun Tops(v:View){
        intenter(MainActivity::class.java)
    }



    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back() runs in addition to the default handling, since super.onKeyDown is still called
        // for every key.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            Back()

        }
        return super.onKeyDown(keyCode, event)
    }
}
