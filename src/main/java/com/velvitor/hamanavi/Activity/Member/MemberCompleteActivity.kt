/*
 * Shows the screen reached after registration and login, using the shared template, menu category
 * 3 and the P3 title; its cancel button, back button and hardware back key all call the parent's
 * Back().
 */
package com.velvitor.hamanavi.Activity.Member

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.R

class MemberCompleteActivity : ParentActivity() {

    private val PAGE_CATEGORY = 3  // Menuのカテゴリー番号

    override fun onCreate(savedInstanceState: Bundle?) {
        // The login check runs before the parent's onCreate here, while the confirm screen runs it
        // after.
        chkLogin()
        super.onCreate(savedInstanceState)
        // レイアウト設定
        setLayout(R.layout.commons_template, R.layout.content_member_complete)
        footerListener(PAGE_CATEGORY)
        findViewById<TextView>(R.id.page_title).text = this.resources.getString(R.string.P3_title)
    }

    /**
     * キャンセル
     */
    fun Tops(v:View){
        Back();
    }

    /**
     * 戻る
     */
    override fun Back(v: View){
        Back();
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            Back()
        return super.onKeyDown(keyCode, event)
    }

}
