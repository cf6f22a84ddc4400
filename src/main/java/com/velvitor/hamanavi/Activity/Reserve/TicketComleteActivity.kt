/*
 * Shows the reservation-complete screen from the launching intent's string extras and one stored
 * preference, without any network call. After the login check it fills the shared template with
 * shop, time, party size, seat, receipt and item details. Both button handlers and the hardware
 * back key route to Back().
 */
package com.velvitor.hamanavi.Activity.Reserve

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.R

class TicketComleteActivity : ParentActivity() {
    private val PAGE_CATEGORY = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When chkLogin() returns true the activity finishes before any layout is set, so none of
        // the view lookups below run.
        if (chkLogin()) {
            this.finish()
            return
        }
        this.setLayout(R.layout.commons_template, R.layout.content_reserve_complete)
        super.footerListener(PAGE_CATEGORY)
        val pageTitle = this.findViewById<TextView>(R.id.page_title)
        pageTitle.text = "予約完了"

        val shopName = this.findViewById<TextView>(R.id.shop_name)
        shopName.text = this.intent.getStringExtra(SHOP_NAME)

        val visitTime = this.findViewById<TextView>(R.id.specifi_txt)
        // The RESV_TIME extra is shown only when the stored RESV_TYPE preference equals KIND_TIME;
        // any other value shows the today resource.
        if (KIND_TIME == this.getPreString(RESV_TYPE)) {
            visitTime.text = this.intent.getStringExtra(RESV_TIME)
        } else {
            visitTime.text = resources.getString(R.string.today)
        }

        val visitNum = this.findViewById<TextView>(R.id.number_people_txt)
        visitNum.text = this.intent.getStringExtra(RESV_NUM) + resources.getString(R.string.human)

        val seat = this.findViewById<TextView>(R.id.number_seat_type_txt)
        // The extra is a numeric index into seat_type_label, e.g. "1" selects the second label; a
        // missing, non-numeric or out-of-range value throws here.
        seat.text = resources.getStringArray(R.array.seat_type_label)[this.intent.getStringExtra(
            RESV_SEAT_TYPE
        )!!.toInt()]

        val receiptNo = this.findViewById<TextView>(R.id.recv_no)
        receiptNo.text = this.intent.getStringExtra(RESV_TICKET_NO)

        val pepperNo = this.findViewById<TextView>(R.id.item_no)
        pepperNo.text = this.intent.getStringExtra(PEPPER_CODE) + resources.getString(R.string.no)

        val pepperName = this.findViewById<TextView>(R.id.item_name)
        pepperName.text = this.intent.getStringExtra(PEPPER_TEXT)
    }

    fun Tops(v: View) {
        this.Back()
    }

    override fun Back(v: View) {
        this.Back()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back() runs first, and the default key handling still receives every key.
        if (KeyEvent.KEYCODE_BACK == keyCode) this.Back()
        return super.onKeyDown(keyCode, event)
    }
}
