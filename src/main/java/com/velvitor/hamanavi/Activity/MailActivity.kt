/*
 * Sends the address typed on the mail screen to the server and reacts to the answer. Tapping the
 * reserve button calls mails(), which shows a progress dialog, builds a JSON body from
 * defaultJson() plus the address and a device value, and posts it through HttpRespository. The
 * response callback parses the body into ColmCollecter and switches to the UI thread. There a
 * matching err_flg opens MailDoActivity and any other value reveals the address error text, and
 * the progress dialog is closed in both branches.
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository

class MailActivity : ParentActivity() {

    private val PAGE_CATEGORY : Int = 1

    private val string_info_url = "info_url"
    private val string_info_title = "info_title"
    private val string_info_content = "info_content"
    private val string_view_start_day = "view_start_day"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both layouts are set before the findViewById lookups below, which would otherwise find
        // no views.
        setLayout(R.layout.commons_template, R.layout.content_mail)
        super.footerListener(PAGE_CATEGORY);

        val text_title = findViewById<TextView>(R.id.page_title)
        text_title.setText(resources.getString(R.string.P2_label7))

        val mailbtn = findViewById<ConstraintLayout>(R.id.reserve_btn)
        mailbtn.setOnClickListener{ //クリック時処理
            // 送信
            mails()
        }


    }

    fun mails() {


        //apiセット
        val respository = HttpRespository()

        //プログレスダイアログ
        val progressDialogFragment = ProgressDialogFragment()
        val fragmentManager = supportFragmentManager

        // The dialog is shown before the request starts, and both the error handler and the
        // response path close it.
        progressDialogFragment.show(fragmentManager, TEMP_DAIALOG_TAG )

        respository.setErrorDialog({
            progressDialogFragment.close()
        }, errorDialog )
        //コールバック
        val callback = respository.createCallBack { response ->
            val responseData = response.body!!.string()
            val gson: Gson = Gson()
            val fromJson = gson.fromJson(responseData, ColmCollecter::class.java)
            // UIスレッドで処理
            this.runOnUiThread({

                // Only an exact match with OK_RESPONSE counts as success.
                if ( fromJson.err_flg == OK_RESPONSE) {
                    intenter(MailDoActivity::class.java)
                } else {
                    findViewById<TextView>(R.id.reminder_adress_err).visibility = View.VISIBLE;
                }

                progressDialogFragment?.close()
            })

        }
        val map = defaultJson()
        //メールアドレス
        map["mail"] = findViewById<EditText>(R.id.reminder_adress).text.toString()
        map["device"] = "1"
        val urlpath = resources.getString(R.string.MAIL_URL)
        val json = Gson().toJson(map)
        respository.postJson(urlpath, json, callback)


    }

}
