/*
 * Confirms a ticket reservation: onCreate keeps the reservation id and call/mail number from the
 * intent and shows the ticket number, and submit posts those three values to the ticket endpoint.
 * A successful reply's data map is forwarded key by key as extras to ReserveCompleteActivity,
 * while an unsuccessful reply sends the user to ReserveTicketActivity. A progress dialog stays
 * open from the start of submit until one of these outcomes or the error handler closes it.
 */
package com.velvitor.hamanavi.Activity.Reserve

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository
import com.velvitor.hamanavi.R

class TicketConfirmActivity : ParentActivity() {
    private val PAGE_CATEGORY = 3
    private var resv_id: String = ""
    private var call_mail_num: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (chkLogin()) {
            this.finish()
            return
        }
        this.setLayout(R.layout.commons_template, R.layout.content_ticket_confirm)
        super.footerListener(PAGE_CATEGORY)

        // Both extras are required and a missing one throws here; they are kept in fields because
        // submit runs later from a click.
        resv_id = intent.getStringExtra(RESV_ID)!!
        call_mail_num = intent.getStringExtra(CALL_MAIL_NUM)!!
        val ticketNo = findViewById<TextView>(R.id.ticket_no)
        ticketNo.text = intent.getStringExtra(TICKET_NO)

        val pageTitle = findViewById<TextView>(R.id.page_title)
        pageTitle.text = this.resources.getString(R.string.P4_titles)
    }

    fun Tops(v: View) {
        this.intenter(MainActivity::class.java)
    }

    fun submit(v: View) {
        val httpRespository = HttpRespository()
        val fragment = ProgressDialogFragment()
        fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        // On request failure this lambda closes the progress dialog; the activity's errorDialog is
        // handed to the repository alongside it.
        httpRespository.setErrorDialog({
            fragment.close()
        }, this.errorDialog)
        val callBack = httpRespository.createCallBack { response ->
            val res: String = response.body!!.string()
            val resData: ColmCollecter = Gson().fromJson(res, ColmCollecter::class.java)
            // Screen work is posted with runOnUiThread so it happens on the main thread whichever
            // thread invokes this callback.
            if (OK_RESPONSE == resData.err_flg) {
                this@TicketConfirmActivity.runOnUiThread {
                    fragment.close()
                    val d = resData.data

                    val intentRespository =
                        IntentRespository(
                            this@TicketConfirmActivity,
                            ReserveCompleteActivity::class.java
                        )
                    // If the reply carries no data map, d is null and every extra below is put as
                    // null.
                    intentRespository.putExtra(RESV_ID, d?.get(RESV_ID))
                    intentRespository.putExtra(RESV_TICKET_NO, d?.get(RESV_TICKET_NO))
                    intentRespository.putExtra(RESV_TIME, d?.get(RESV_TIME))
                    intentRespository.putExtra(RESV_NUM, d?.get(RESV_NUM))
                    intentRespository.putExtra(RESV_SEAT_TYPE, d?.get(RESV_SEAT_TYPE))
                    intentRespository.putExtra(PEPPER_CODE, d?.get(PEPPER_CODE))
                    intentRespository.putExtra(PEPPER_TEXT, d?.get(PEPPER_TEXT))
                    intentRespository.putExtra(SHOP_NAME, d?.get(SHOP_NAME))

                    this@TicketConfirmActivity.startActivityForResult(intentRespository, 0)
                    // Passing 0 for both animations starts the next screen without a transition
                    // animation.
                    this@TicketConfirmActivity.overridePendingTransition(0, 0)
                }
            } else {
                this@TicketConfirmActivity.runOnUiThread {
                    fragment.close()
                    this@TicketConfirmActivity.intenter(ReserveTicketActivity::class.java)
                }
            }
        }
        val myJson = this.getMyJson()
        // The ticket number is read back from the TextView that onCreate filled from the TICKET_NO
        // extra; the body is the getMyJson map plus these three keys, serialized by Gson.
        myJson[TICKET_NO] = findViewById<TextView>(R.id.ticket_no).text.toString()
        myJson[RESV_ID] = resv_id
        myJson[CALL_MAIL_NUM] = call_mail_num
        val url = this.resources.getString(R.string.RESERVE_TICKETDO_URL)
        val param = Gson().toJson(myJson)
        httpRespository.postJson(url, param, callBack)
    }
}
