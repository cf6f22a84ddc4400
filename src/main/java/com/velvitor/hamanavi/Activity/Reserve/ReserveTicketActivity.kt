/*
 * Lets a user look up a reservation by ticket number. submit reads the typed number and posts it
 * under TICKET_NO to RESERVE_TICKET_URL while a progress dialog shows. When err_flg matches
 * OK_RESPONSE, it opens TicketConfirmActivity with the returned reservation id, CALL_MAIL_NUM and
 * the typed number; otherwise it reveals name_mei_err.
 */
package com.velvitor.hamanavi.Activity.Reserve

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
import com.velvitor.hamanavi.Respository.IntentRespository

import android.os.Bundle

class ReserveTicketActivity : ParentActivity() {

    /**
     * Passed to footerListener, the same value ReserveDetailActivity uses.
     */
    private val PAGE_CATEGORY: Int = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When chkLogin() returns true the screen finishes and never builds its layout.
        if(this.chkLogin()){
            this.finish()
            return
        }
        this.setLayout(R.layout.commons_template, R.layout.content_ticket)
        this.footerListener(PAGE_CATEGORY)
        this.findViewById<TextView>(R.id.page_title).setText(this.resources.getString(R.string.P4_titles))
    }

    fun Tops(v: View) {
        this.intenter(MainActivity::class.java)
    }

    /**
     * The ticket text is read once, before the request, so the number sent and the number
     * forwarded are the same even if the field is edited meanwhile.
     */
    fun submit(v: View){

        var http = HttpRespository()
        val proc = ProgressDialogFragment()
        val ticket = this@ReserveTicketActivity.findViewById<EditText>(R.id.name_mei_text).text.toString()
        proc.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        http.setErrorDialog({proc.close()},errorDialog)



        var callBack = http.createCallBack {
            // A null response body throws here; the body string is parsed as ColmCollecter.
            var bodystr = it.body!!.string()
            var json = Gson().fromJson(bodystr, ColmCollecter::class.java)
            if((OK_RESPONSE == json.err_flg)){
                val data  = json.data

                this@ReserveTicketActivity.runOnUiThread {

                    proc.close()

                    // The data!! below throws if a successful response carries no data map.
                    var intent = IntentRespository(
                        this@ReserveTicketActivity,
                        TicketConfirmActivity::class.java
                    )

                    intent.putExtra(RESV_ID,data!!.get(RESV_ID)) // 与えられたチケット番号に対応する予約ID
                    intent.putExtra(CALL_MAIL_NUM,data.get(CALL_MAIL_NUM))
                    intent.putExtra(TICKET_NO,ticket) //入力されたチケット番号

                    // Request code 0 is used, and passing 0, 0 to overridePendingTransition turns
                    // off the transition animation.
                    startActivityForResult(intent,0)
                    this@ReserveTicketActivity.overridePendingTransition(0, 0)
                }


            }else{

                // On failure only the error label appears and the spinner closes; nothing clears
                // the typed number.
                this@ReserveTicketActivity.runOnUiThread {
                    this@ReserveTicketActivity.findViewById<TextView>(R.id.name_mei_err).setVisibility(View.VISIBLE)
                    proc.close()
                }

            }

        }

        var json = getMyJson()
        json.put(TICKET_NO,ticket)
        var url = this@ReserveTicketActivity.resources.getString(R.string.RESERVE_TICKET_URL)

        var body = Gson().toJson(json)

        http.postJson(url,body,callBack)
    }
}
