/*
 * Takes an email address from the input field and posts it as JSON to the reminder URL. The reply
 * is parsed into a ColmCollecter. If err_flg matches OK_RESPONSE the screen moves to
 * ReminderSubActivity; otherwise the address error label is shown. Tops goes to MainActivity.
 */
package com.velvitor.hamanavi.Activity.Member

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository

import okhttp3.Response

class ReminderActivity : ParentActivity() {

    private val PAGE_CATEGORY = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        // chkLogin(true) runs before super.onCreate and its result is ignored, unlike
        // ProfileConfirmActivity, which finishes when it returns true.
        this.chkLogin(true)
        super.onCreate(savedInstanceState)
        setLayout(
            R.layout.commons_template,
            R.layout.content_reminder
        )
        super.footerListener(PAGE_CATEGORY)

        val title = resources.getString(R.string.P16_title)
        val title_view = findViewById<TextView>(R.id.page_title)
        title_view.text = title

    }

    fun Tops(v: View) {
        this.intenter(MainActivity::class.java)
    }

    fun submit(v: View) {
        val repo = HttpRespository()
        val dialog = ProgressDialogFragment()
        val fm      = supportFragmentManager
        dialog.show(fm, this.TEMP_DAIALOG_TAG)

        // エラー処理
        repo.setErrorDialog({
            dialog.close()
        },this.errorDialog)


        val call = repo.createCallBack(fun(response: Response){
            val obj = Gson().fromJson(response.body!!.string(), ColmCollecter::class.java )

            // The dialog is closed after either branch, inside the same UI-thread block.
            runOnUiThread {
                if (this.OK_RESPONSE == obj.err_flg) {
                    this@ReminderActivity.intenter(ReminderSubActivity::class.java)
                } else {
                    // Nothing here hides this label again, so it stays visible after a later
                    // successful retry until the screen changes.
                    findViewById<TextView>(R.id.reminder_adress_err).visibility = View.VISIBLE
                }
                dialog.close()
            }
        })

        // Uses defaultJson() rather than getMyJson(), so only the base fields plus "email" are
        // sent.
        var param = this.defaultJson()

        // The text is sent as typed, with no trimming or empty check, so the server reply decides
        // validity.
        param["email"] = findViewById<EditText>(R.id.reminder_adress).text.toString()

        val url = resources.getString(R.string.REMINDER_URL)
        val json_param = Gson().toJson(param)
        repo.postJson(url, json_param, call)
    }
}
