/*
 * Shows the profile-complete screen, titled with P15_title, only when chkLogin() returns false.
 * Otherwise the activity finishes before any layout is set. The header top button, the header back
 * button and the device back key all route to Back().
 */
package com.velvitor.hamanavi.Activity.Member

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.R

class ProfileCompleteActivity : ParentActivity() {
    private val PAGE_CATEGORY = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When chkLogin() returns true, finish() runs and setLayout is skipped, so none of the
        // views referenced below are ever created.
        if(chkLogin()){
            finish()
        }else{
            setLayout(R.layout.commons_template, R.layout.content_profile_complete)

            super.footerListener(PAGE_CATEGORY)

            val page_string = resources.getString(R.string.P15_title)
            findViewById<TextView>(R.id.page_title).text = page_string
        }
    }

    fun Tops(v: View){
        Back()
    }

    /** Headerの戻るボタン押下に走る矯正
     */
    override fun Back(v: View){
        Back()
    }


    /**
     * 端末の戻るボタン押下に走る強制
     * @param keyCode Int : キーコード
     * @param event KeyEvent? : キーイベント
     * @return Boolean : 成功の可否
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //戻るキーを押したときの処理を書く
            Back()
        }
        // Back() runs first for the back key, and the key event is then passed on to the default
        // handler as well.
        return super.onKeyDown(keyCode, event)
    }
}
