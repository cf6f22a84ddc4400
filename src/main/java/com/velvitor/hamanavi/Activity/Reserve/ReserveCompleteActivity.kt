/*
 * Shows a confirmed reservation's details, fetched from the server by reservation id, and may
 * invite the user to leave an app store review. onCreate finishes right away when chkLogin()
 * returns true. Otherwise it builds the page, reads the id from the intent, starts getDetail and
 * raises a stored reservation counter. getDetail shows a progress dialog and posts the id as JSON.
 * Its callback fills the views on the UI thread and then closes the dialog. The reload controls
 * call getDetail again with the saved resv_id, and review() is reached through onFragmentResult.
 */
package com.velvitor.hamanavi.Activity.Reserve

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.AsyncImgHttpRequest
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.Dialog.ReviewDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository

import okhttp3.Response

class ReserveCompleteActivity : ParentActivity() {

    //Footers items
    private val PAGE_CATEGORY:Int = 3

    //Request
    private var resv_id: String = ""

    /* ActivityEvent */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //checkLogin
        if (chkLogin()) {
            // Returning after finish() stops the layout and request setup below from running on a
            // closing activity.
            finish()
            return
        }

        setLayout(R.layout.commons_template, R.layout.content_reserve_comp)
        super.footerListener(PAGE_CATEGORY)

        //Title
        val title: TextView = findViewById(R.id.page_title)
        title.text = resources.getString(R.string.P4_titles)

        resv_id = intent.getStringExtra(RESV_ID).toString()
        getDetail(resv_id)

        // Counter of completed reservations: it is read, incremented and written back, then read
        // again below. The first completion stores 1 and shows no dialog; the second stores 2 and
        // shows ReviewDialogFragment unless the "review" preference is true.
        var rc: Int = getPreInt("reserve_cnt", 0)
        setPrefarence("reserve_cnt", (rc + 1))

        if (getPreInt("reserve_cnt", 0) >= 2 && !getPreBoolean("review", false)) {
            val _dialog: ReviewDialogFragment = ReviewDialogFragment()
            _dialog.show(
                supportFragmentManager,
                TEMP_DAIALOG_TAG
            )
        }
    }

    fun onFragmentResult() {
        // Opens the store listing through review().
        review()
    }

    /**
     * The View parameter is unused; both this and Back(View) route to the parameterless Back().
     */
    fun Tops(v: View) {
        Back()
    }

    public override fun Back(v: View) {
        Back ()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back() runs first, and the key event is still passed to super, so the default back
            // handling also takes place.
            Back()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each call shows its own progress dialog and sends a new request. Views are only ever made
     * visible here, so a reload keeps any views that an earlier response showed.
     */
    fun getDetail(resv_id: String) {
        val respository: HttpRespository = HttpRespository()

        // The progress dialog closes on a request error, on a non-OK err_flg, on empty data, or
        // after the view update below.
        val _dialog = ProgressDialogFragment()
        _dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)

        //Exception
        respository.setErrorDialog({ _dialog.close() }, errorDialog)

        //Response
        val callback = respository.createCallBack { it: Response ->
            val response = it.body!!.string()
            val gson = Gson()
            val bean = gson.fromJson(response, ColmCollecter::class.java)
            // A reply whose err_flg differs from OK_RESPONSE closes the dialog and shows the error
            // dialog. No views are touched in that case.
            if (OK_RESPONSE == bean.err_flg) {
                val data = bean.data

                //logout
                if ("0" == bean.login && !chkLogin()) {
                    resterter(intent)
                }

                //データが存在する場合
                if (data!!.size > 0) {
                    // runOnUiThread posts the view updates to the UI thread, whichever thread the
                    // callback runs on.
                    this.runOnUiThread {
                        //店舗名
                        var txt: TextView = findViewById(R.id.shop_name)
                        txt.setText(data.get(SHOP_NAME))

                        //night flg
                        if ("1" == data.get("night")){
                            txt = findViewById(R.id.night)
                            txt.visibility = VISIBLE
                        }

                        //予約種別
                        if (KIND_TIME == data.get(RESV_KIND)) {
                            txt = findViewById(R.id.specifi_txt)
                            txt.setText(data.get("view_date"))

                            val img = findViewById<ImageView>(R.id.chein_img)
                            img.setImageResource(R.drawable.checkin_time)
                        } else {
                            txt = findViewById(R.id.specifi_txt)
                            txt.setText(this.resources.getString(R.string.today))

                            txt = findViewById(R.id.label5_1)
                            txt.visibility = VISIBLE
                            txt = findViewById(R.id.wait_num_txt)
                            txt.visibility = VISIBLE
                            txt.text = data.get("waitNum")
                            val img = findViewById<ImageView>(R.id.reload)
                            img.visibility = VISIBLE
                            img.setOnClickListener { getDetail(this.resv_id) }

                            txt = findViewById(R.id.label5_2)
                            txt.visibility = VISIBLE
                            txt.setOnClickListener{ getDetail(this.resv_id) }
                        }

                        //人数
                        txt = findViewById(R.id.number_people_txt)
                        // The party size comes from RESV_NUM with the "human" suffix appended, for
                        // example "3" becomes "3" followed by that string.
                        var placr = data.get(RESV_NUM) + this.resources.getString(R.string.human)
                        txt.setText(placr)


                        //シートタイプ
                        //Array Read
                        val arrays = resources.getStringArray(R.array.seat_type_label)
                        txt = findViewById(R.id.number_seat_type_txt)
                        val resvSeat: String = data.get(RESV_SEAT_TYPE) as String
                        // RESV_SEAT_TYPE must be a numeric index into seat_type_label. For
                        // example, "1" selects the second label; a non-number or an index out of
                        // range throws.
                        txt.setText(arrays[Integer.parseInt(resvSeat)])

                        //予約呼出し番号
                        txt = findViewById(R.id.recv_no)
                        txt.setText(data.get(RESV_TICKET_NO))

                        // Without PEPPER_TEXT, item_no gets a fixed label and item_name shows
                        // PEPPER_CODE. With it, item_no shows the code plus the "no" suffix and
                        // item_name shows the text.
                        if (null == data.get(PEPPER_TEXT)) {
                            //メニュー
                            txt = findViewById(R.id.item_no)
                            txt.setText("パスワード")
                            txt = findViewById(R.id.item_name)
                            txt.setText(data.get(PEPPER_CODE))
                        } else {
                            //メニュー
                            txt = findViewById(R.id.item_no)
                            placr = data.get(PEPPER_CODE) + this.resources.getString(R.string.no)
                            txt.setText(placr)

                            txt = findViewById(R.id.item_name)
                            txt.setText(data.get(PEPPER_TEXT))
                        }

                        //QRCODE
                        if (null == data.get("qrcode") && null != data.get("qrcode2")) {
                            // Copying qrcode2 into qrcode lets the single check below handle
                            // either key.
                            data.put("qrcode", data.get("qrcode2").toString())
                        }

                        //QRCODE
                        if (null != data.get("qrcode")) {
                            val img = findViewById<ImageView>(R.id.check_inqr)
                            img.visibility = VISIBLE

                            var txt = findViewById<TextView>(R.id.label_x)
                            txt.visibility = VISIBLE

                            txt = findViewById<TextView>(R.id.pass)
                            txt.visibility = VISIBLE
                            txt.text = data.get(PEPPER_CODE)
                            // The QR image loads asynchronously into img, so it may appear after
                            // the dialog has closed.
                            AsyncImgHttpRequest(img).execute(data.get("qrcode") as String)

                            txt = findViewById<TextView>(R.id.label6_2)
                            txt.text = getString(R.string.P7_label6_3)

                            txt = findViewById<TextView>(R.id.item_no)
                            // When the QR code and pass code are shown, the item_no and item_name
                            // pair is hidden.
                            txt.visibility = GONE
                            txt = findViewById<TextView>(R.id.item_name)
                            txt.visibility = GONE
                        } else {
                            txt = findViewById<TextView>(R.id.label6_2)
                            txt.text = getString(R.string.P7_label6_2)
                        }

                        val chk = findViewById<ConstraintLayout>(R.id.fuzai)
                        val chk_line = findViewById<ConstraintLayout>(R.id.fuzai_cancel)
                        val chin = findViewById<ConstraintLayout>(R.id.no_checkin)
                        val chout = findViewById<ConstraintLayout>(R.id.on_checkin)

                        //不在予約
                        //Status 2
                        if ("2" == data.get("resv_status")){
                            chk.visibility = VISIBLE
                        //不在キャンセル
                        } else if ("3" == data.get("resv_status")){
                            chk_line.visibility = VISIBLE
                        //すでにチェックインしている場合
                        } else if ("1" == data.get("resv_checkin")){
                            chout.visibility = VISIBLE
                            val cimg = findViewById<ImageView>(R.id.chein_img)
                            // Replaces the checkin_time image set earlier for timed reservations.
                            cimg.setImageResource(R.drawable.checkin_on)
                        } else {
                            chin.visibility = VISIBLE
                        }
                        // Closing here keeps the progress dialog up until every view has been
                        // filled.
                        _dialog.close()
                    }
                } else {
                    // An empty data map closes the dialog without changing any views.
                    _dialog.close()
                }
            } else {
                _dialog.close()
                errorDialog()
            }
        }

        val myData = getMyJson()
        // The id is sent under the "recv_id" key, alongside the base fields from getMyJson().
        myData.put("recv_id", resv_id)

        //PostJson
        val url: String? = this.resources.getString(R.string.RESVDETAIL_URL)
        val gson = Gson()
        val jsonStr = gson.toJson(myData)
        respository.postJson(url as String, jsonStr, callback)
    }

    fun review() {
        try {
            try {
                // Tries the store app's market scheme first, then falls back to the web store page
                // if no activity handles it.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.velvitor.hamanavi")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.velvitor.hamanavi")
                    )
                )
            }
        } catch (e: Exception) {
        }
    }

}
