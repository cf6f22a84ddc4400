/*
 * Shows a reservation summary built from the launching intent's extras. When Complete is called
 * from the view, it posts the reservation and moves on to ReserveCompleteActivity with the
 * server's ticket data. onCreate stores the extras in fields that Complete later reads to build
 * the request body, so Complete depends on onCreate having run past the login check. A late-night
 * label is shown based on the chosen or current hour, and the date row is hidden when no date was
 * passed.
 */
package com.velvitor.hamanavi.Activity.Reserve

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Commons.Logs
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository
import java.text.SimpleDateFormat
import java.util.Date

class ReserveConfirmActivity : ParentActivity() {
    /**
     * Passed to footerListener to identify this screen's footer category.
     */
    private val PAGE_CATEGORY = 3
    /**
     * Each of these fields is filled from an intent extra in onCreate and is null when that extra
     * is absent; Complete sends them without change.
     */
    private var shop_id: String? = null
    private var recv_num: String? = null
    private var seat_type: String? = null
    private var recv_date: String? = null
    private var recv_time: String? = null
    private var resv_type: String? = null
    private var night: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When chkLogin() returns true, the screen closes before layout setup runs.
        if(chkLogin()) {
            finish()
            return
        }
        setLayout(R.layout.commons_template, R.layout.content_reserve_confirm)
        footerListener(PAGE_CATEGORY)

        findViewById<TextView>(R.id.page_title).let{
            it.text = "\u4e88\u7d04\u78ba\u8a8d"
        }

        shop_id = intent.getStringExtra(SHOP_ID)
        recv_num = intent.getStringExtra(RESV_NUM)
        seat_type = intent.getStringExtra(RESV_SEAT_TYPE)
        recv_date = intent.getStringExtra(RESV_DATE)
        recv_time = intent.getStringExtra(RESV_TIME)
        resv_type = intent.getStringExtra(RESV_TYPE)
        night = intent.getStringExtra("night")

        Log.e("night",night.toString())
        // Applies only when the night extra is exactly "1". With a date, the hour comes from the
        // part of recv_time before the first colon; without one, it comes from the device clock.
        // label7 is shown for hour 21 or later or 3 or earlier, so "22:30" shows it and "04:00"
        // does not.
        if ("1"==night){
        if(recv_date != null && EMPTY!= recv_date){
            var recv_time_array = recv_time!!.split(":")
            Logs.e("a2",recv_time.toString())
            if (recv_time_array[0].toInt()>=21||recv_time_array[0].toInt()<=3){
                findViewById<TextView>(R.id.label7).visibility = View.VISIBLE }
            }else{
            var hourFormat = SimpleDateFormat("HH")
            var d:String = hourFormat.format(Date(System.currentTimeMillis())).toString()
            Logs.e("HH",d)
            if (d.toInt()>=21||d.toInt()<=3){
                findViewById<TextView>(R.id.label7).visibility = View.VISIBLE }
        }}
        if(recv_date != null && EMPTY!= recv_date){
            // Shows the date as converted by Utils.Wareki, followed directly by the raw time
            // string with no separator.
            findViewById<TextView>(R.id.specifi_txt).text = Utils.Wareki(recv_date!!) + recv_time
        } else {
            findViewById<TextView>(R.id.specifi_txt).visibility = View.GONE
            findViewById<TextView>(R.id.specifi_label).visibility = View.GONE
        }
        findViewById<TextView>(R.id.number_people_txt).text = "${recv_num}${resources.getString(R.string.human)}"
        // seat_type is parsed as an index into seat_type_label, so "2" selects the third entry.
        findViewById<TextView>(R.id.number_seat_type_txt).text =
            resources.getStringArray(R.array.seat_type_label)[Integer.parseInt(seat_type!!)]
        findViewById<TextView>(R.id.shop_name).text = intent.getStringExtra(SHOP_NAME)

    }

    /**
     * Called with the tapped view. It shows a progress dialog and posts the request; the callback
     * then either opens the completion screen or closes the dialog and shows errorDialog.
     */
    fun Complete(v: View){
        val respository = HttpRespository()
        val progressDialogFragment = ProgressDialogFragment()
        progressDialogFragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        // Network failures close the progress dialog before errorDialog runs.
        respository.setErrorDialog({ progressDialogFragment.close() }, errorDialog)

        val callBack = respository.createCallBack{
            var res = it.body!!.string()
            // The body is parsed into ColmCollecter, and success is judged only by err_flg
            // equalling OK_RESPONSE.
            var ticket = Gson().fromJson(res, ColmCollecter::class.java)

            if(OK_RESPONSE.equals(ticket.err_flg)){
                var ticket_data = ticket.data
                // The ticket fields come from the server response, while RESV_TYPE is the value
                // this screen received.
                var intentRepository = IntentRespository(this,ReserveCompleteActivity::class.java)
                intentRepository.putExtra(RESV_TICKET_NO, ticket_data?.get(RESV_TICKET_NO))
                intentRepository.putExtra(RESV_TIME, ticket_data?.get(RESV_TIME))
                intentRepository.putExtra(RESV_NUM, ticket_data?.get(RESV_NUM))
                intentRepository.putExtra(RESV_ID, ticket_data?.get(RESV_ID))
                intentRepository.putExtra(RESV_SEAT_TYPE, ticket_data?.get(RESV_SEAT_TYPE))
                intentRepository.putExtra(PEPPER_CODE, ticket_data?.get(PEPPER_CODE))
                intentRepository.putExtra(PEPPER_TEXT, ticket_data?.get(PEPPER_TEXT))
                intentRepository.putExtra(SHOP_NAME, ticket_data?.get(SHOP_NAME))
                intentRepository.putExtra(RESV_TYPE, resv_type)
                // Started with request code 0, and the transition animation is suppressed.
                this.startActivityForResult(intentRepository, 0)
                overridePendingTransition(0,0)
            } else {
                progressDialogFragment.close()
                errorDialog()
            }

        }

        // Starts from getMyJson's base object and adds the shop, party size and seat type.
        var jsonArry = getMyJson()
        jsonArry.put(SHOP_ID, shop_id)
        jsonArry.put("recv_num", recv_num)
        jsonArry.put("seat_type", seat_type)
        val notificationManager =  NotificationManagerCompat.from(applicationContext)
        // notice_type is sent as "1" only when the app may post notifications; otherwise the key
        // is left out.
        if(notificationManager.areNotificationsEnabled()){
            jsonArry.put("notice_type", "1")
        }
        // Date and time are sent only for the KIND_TIME reservation type.
        if(KIND_TIME.equals(resv_type)){
            jsonArry.put("recv_time", recv_time)
            jsonArry.put("recv_date", recv_date)
        }
        // The object is serialized with Gson and posted to RESVDO_URL, and the callback above
        // handles the reply.
        respository.postJson(resources.getString(R.string.RESVDO_URL), Gson().toJson(jsonArry), callBack)
    }
}
