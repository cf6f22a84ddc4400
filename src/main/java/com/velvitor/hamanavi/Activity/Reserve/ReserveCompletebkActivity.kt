/*
 * Shows a reservation's details taken entirely from intent extras, with no network request, and
 * may invite a store review. onCreate finishes when chkLogin() returns true; otherwise it fills
 * the views and then updates the same stored reservation counter used by the request-based
 * completion page.
 */
package com.velvitor.hamanavi.Activity.Reserve

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Dialog.ReviewDialogFragment
import com.velvitor.hamanavi.R

class ReserveCompletebkActivity: ParentActivity() {

    //Footers items
    private val PAGE_CATEGORY:Int = 3

    /* ActivityEvent */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //checkLogin
        if (chkLogin()) {
            finish()
            return
        }

        setLayout(R.layout.commons_template, R.layout.content_reserve_complete)
        super.footerListener(PAGE_CATEGORY)

        //Title
        val title: TextView = findViewById(R.id.page_title)
        title.text = resources.getString(R.string.P4_titles)

        //Text
        var text: TextView = findViewById(R.id.shop_name)
        // Every displayed value comes from an intent extra set by the caller.
        text.text = intent.getStringExtra(SHOP_NAME)

        //予約種別
        if (KIND_TIME == intent.getStringExtra(RESV_TYPE)){
            text = findViewById(R.id.specifi_txt)
            text.text = intent.getStringExtra(RESV_TIME)
        } else {
            text = findViewById(R.id.specifi_txt)
            text.text = this.resources.getString(R.string.today)
        }

        //人数
        text = findViewById(R.id.number_people_txt)
        val hito = this.resources.getString(R.string.human)
        var placr = (intent.getStringExtra(RESV_NUM) + hito)
        text.text = placr

        //シートタイプ
        //Array Read
        val arrays = resources.getStringArray(R.array.seat_type_label)
        text = findViewById(R.id.number_seat_type_txt)
        // The !! throws if RESV_SEAT_TYPE is missing. The value must be a numeric index into
        // seat_type_label.
        val resvSeat: String = intent.getStringExtra(RESV_SEAT_TYPE)!!
        text.text = arrays[Integer.parseInt(resvSeat)]

        //予約呼出し番号
        text = findViewById(R.id.recv_no)
        text.text = intent.getStringExtra(RESV_TICKET_NO)

        //メニュー
        text = findViewById(R.id.item_no)
        val no = this.resources.getString(R.string.no)
        // The menu number is PEPPER_CODE with the "no" suffix appended.
        placr = intent.getStringExtra(PEPPER_CODE) + no
        text.text = placr

        text = findViewById(R.id.item_name)
        text.text = intent.getStringExtra(PEPPER_TEXT)

        // Same counter rule: the second completion stores 2 and shows the review dialog unless the
        // "review" preference is true.
        var rc: Int = getPreInt("reserve_cnt",0)
        setPrefarence("reserve_cnt",(rc + 1))

        if (getPreInt("reserve_cnt",0) >= 2 && !getPreBoolean("review",false)) {
            val _dialog: ReviewDialogFragment = ReviewDialogFragment()
            _dialog.show(
                    supportFragmentManager,
                    TEMP_DAIALOG_TAG
            )
        }
    }

    fun onFragmentResult() {
            review()
    }

    fun Tops(v: View) {
        Back()
    }

    public override fun Back(v: View) {
        Back ()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key still reaches super after Back() runs.
            Back()
        }
        return super.onKeyDown(keyCode, event)
    }

    fun review() {
        try {
            try {
                // Market scheme first, then the web store page if no activity handles it.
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
                                Uri.parse(
                                        "https://play.google.com/store/apps/details?id=com.velvitor.hamanavi"
                                )
                        )
                )
            }
        } catch (e: Exception) {
        }
    }

}
