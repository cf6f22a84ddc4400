/*
 * Shows one reservation's details and lets the user cancel it. onCreate copies the reservation id
 * from the launching intent into resv_id and calls getDetail. getDetail posts that id to the
 * detail endpoint and, when err_flg matches OK_RESPONSE, fills the shop name, date or waiting
 * count, party size, seat type, ticket number, pass code, QR image and status panel on the UI
 * thread. The back button only opens a SelectDialogFragment, and ok(), the DialogCallBack hook,
 * passes the same resv_id to calcelDo, which posts it to the cancel endpoint and calls Back() on
 * success. Each request shows its own ProgressDialogFragment, and every outcome path closes it.
 */
package com.velvitor.hamanavi.Activity.Reserve

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.AsyncImgHttpRequest
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Dialog.DialogCallBack
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.Dialog.SelectDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository

class ReserveDetailActivity : ParentActivity(),DialogCallBack {
    /**
     * Passed to footerListener; ReserveTicketActivity passes the same value.
     */
    private val PAGE_CATEGORY: Int = 3

    /**
     * Empty until onCreate copies the intent extra in; ok() and the reload handlers read it, so
     * they act on the reservation that onCreate loaded.
     */
    private var resv_id = "";
    /**
     * Confirmation hook from DialogCallBack; cancels the reservation held in resv_id.
     */
    override fun ok() {
       calcelDo(resv_id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When chkLogin() returns true the activity finishes, so no layout is set.
        if(this.chkLogin()){
            this.finish()
            return
        }


        this.setLayout(R.layout.commons_template, R.layout.content_reserve_detail)
        this.footerListener(PAGE_CATEGORY)

        this.findViewById<TextView>(R.id.page_title).setText(this.resources.getString(R.string.P4_title))

        // The cast to String throws if the RESV_ID extra is absent, so whoever starts this screen
        // must supply it.
        resv_id = this.intent.getStringExtra(RESV_ID) as String
        this.getDetail(resv_id)

        // The back button does not leave the screen; it only shows a SelectDialogFragment under
        // TEMP_DAIALOG_TAG.
        this.findViewById<ConstraintLayout>(R.id.back_btn).setOnClickListener {
            var dialog = SelectDialogFragment()
            dialog.show(this.supportFragmentManager, TEMP_DAIALOG_TAG)
        }

    }

    /**
     * The parameter shadows the resv_id field, so the request uses whatever id the caller passes;
     * ok() passes the field.
     */
    fun calcelDo(resv_id:String){
        HttpRespository().apply {
            val proc = ProgressDialogFragment()
            proc.show(this@ReserveDetailActivity.supportFragmentManager, TEMP_DAIALOG_TAG)
            // Registers a lambda that closes this progress dialog, together with the activity's
            // errorDialog.
            this.setErrorDialog({proc.close()},this@ReserveDetailActivity.errorDialog)

            val callBack = createCallBack {
                // The body is read once into a string and parsed as ColmCollecter; a null body
                // throws here.
                var body = it.body!!

                var bodystr = body.string()
                var collecter = Gson().fromJson(bodystr,ColmCollecter::class.java)

                // Only an err_flg equal to OK_RESPONSE counts as a successful cancel; any other
                // value closes the spinner and shows errorDialog.
                if (OK_RESPONSE == collecter.err_flg) {
                    this@ReserveDetailActivity.runOnUiThread {
                          proc.close()
                    }
                    Back()

                } else {
                    proc.close()
                    this@ReserveDetailActivity.errorDialog()
                }


            }

            val json = getMyJson()
            // The id is added to the map from getMyJson under "recv_id", while the intent extra
            // uses RESV_ID.
            json.put("recv_id", resv_id)

            val url = this@ReserveDetailActivity.resources.getString(R.string.RESVCANCEL_URL)
            val jsonStr = Gson().toJson(json)

            postJson(
                url,
                jsonStr,
                callBack
            )


        }

    }

    /**
     * Also re-run by the reload icon and label5_2, so it can run several times for the same id;
     * each run shows a new progress dialog and sets the views again.
     */
    fun getDetail(resv_id:String) {
      HttpRespository().apply {


          val proc = ProgressDialogFragment()
          proc.show(this@ReserveDetailActivity.supportFragmentManager, TEMP_DAIALOG_TAG)
          this.setErrorDialog({proc.close()},this@ReserveDetailActivity.errorDialog)

          val callBack = createCallBack {
              var body = it.body!!

              var bodystr = body.string()
              var collecter = Gson().fromJson(bodystr,ColmCollecter::class.java)

                if (OK_RESPONSE == collecter.err_flg) {

                      val data = collecter.data

                    // A response with login "0" while chkLogin() is false hands this activity's
                    // own intent to resterter.
                    if ("0"==collecter.login && (!this@ReserveDetailActivity.chkLogin())){
                          this@ReserveDetailActivity.resterter(this@ReserveDetailActivity.intent)
                      }

                      // Only a non-empty data map fills the views; an empty one just closes the
                      // progress dialog.
                      if(data!!.size > 0){
                          this@ReserveDetailActivity.runOnUiThread {
                                var item_name_lb = this@ReserveDetailActivity.findViewById<TextView>(R.id.shop_name)
                                var item_name = data.get(SHOP_NAME)
                                   item_name_lb.setText(item_name)

                              if("1"==data.get("night")){
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.night).visibility = View.VISIBLE
                              }

                              // A KIND_TIME reservation shows view_date and the checkin_time
                              // image. Any other kind shows the "today" string and the waiting
                              // count, and reveals the reload icon and label5_2, both of which
                              // re-run getDetail for resv_id.
                              if(KIND_TIME==data.get(RESV_KIND)){
                                 var view = this@ReserveDetailActivity.findViewById<TextView>(R.id.specifi_txt)
                                     view.setText(data.get("view_date"))

                                  this@ReserveDetailActivity.findViewById<ImageView>(R.id.chein_img)
                                      .setImageResource(R.drawable.checkin_time)

                              }else{
                                 this@ReserveDetailActivity.findViewById<TextView>(R.id.specifi_txt).setText(this@ReserveDetailActivity.resources.getString(R.string.today))
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.label5_1).visibility = View.VISIBLE
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.wait_num_txt).visibility = View.VISIBLE
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.wait_num_txt).setText(data.get("waitNum"))

                                  this@ReserveDetailActivity.findViewById<ImageView>(R.id.reload).visibility = View.VISIBLE
                                  this@ReserveDetailActivity.findViewById<ImageView>(R.id.reload).setOnClickListener {
                                         this@ReserveDetailActivity.getDetail(this@ReserveDetailActivity.resv_id)
                                  }

                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.label5_2).visibility = View.VISIBLE
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.label5_2).setOnClickListener {
                                      this@ReserveDetailActivity.getDetail(this@ReserveDetailActivity.resv_id)
                                  }

                              }

                              // Party size is the RESV_NUM string followed by the R.string.human
                              // suffix, e.g. "3" plus that suffix; a missing RESV_NUM yields the
                              // text "null" before the suffix.
                              var label =   data.get(RESV_NUM) + this@ReserveDetailActivity.resources.getString(R.string.human)

                              this@ReserveDetailActivity.findViewById<TextView>(R.id.number_people_txt).setText(label)

                              var seat_types = this@ReserveDetailActivity.resources.getStringArray(R.array.seat_type_label)

                              // RESV_SEAT_TYPE is parsed to an index into seat_type_label, so "0"
                              // picks the first label and "2" the third. A missing, non-numeric or
                              // out-of-range value throws.
                              var id = data.get(RESV_SEAT_TYPE)!!

                              this@ReserveDetailActivity.findViewById<TextView>(R.id.number_seat_type_txt).setText(seat_types[Integer.parseInt(id)])

                             this@ReserveDetailActivity.findViewById<TextView>(R.id.recv_no).setText(data.get(RESV_TICKET_NO))

                               // When "qrcode" is absent, "qrcode2" is copied into it, so the QR
                               // check below covers both keys.
                               if(null==data.get("qrcode") && null!= data.get("qrcode2")){
                                    data.put("qrcode",data.get("qrcode2")!!)
                               }

                              this@ReserveDetailActivity.findViewById<TextView>(R.id.label_x).visibility = View.VISIBLE
                              this@ReserveDetailActivity.findViewById<TextView>(R.id.pass).visibility= View.VISIBLE
                              this@ReserveDetailActivity.findViewById<TextView>(R.id.pass).setText(data.get(PEPPER_CODE))

                              // With a QR value, AsyncImgHttpRequest loads it into check_inqr and
                              // label6_2 gets P7_label6_3. Without one, label6_2 gets P7_label6_2
                              // and chein_img is hidden too. item_no and item_name are hidden in
                              // both cases.
                              if(null!=data.get("qrcode")){
                                  this@ReserveDetailActivity.findViewById<ImageView>(R.id.check_inqr).visibility = View.VISIBLE
                                  var qr = this@ReserveDetailActivity.findViewById<ImageView>(R.id.check_inqr)
                                  AsyncImgHttpRequest(qr).execute(data.get("qrcode") as String)
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.label6_2).setText(this@ReserveDetailActivity.getString(R.string.P7_label6_3))
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.item_no).visibility=View.GONE
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.item_name).visibility= View.GONE

                              }else{
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.label6_2).setText(this@ReserveDetailActivity.getString(R.string.P7_label6_2))

                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.item_no).visibility=View.GONE
                                  this@ReserveDetailActivity.findViewById<TextView>(R.id.item_name).visibility= View.GONE
                                  this@ReserveDetailActivity.findViewById<ImageView>(R.id.chein_img).visibility = View.GONE

                               }

                              // resv_status "2" shows fuzai and "3" shows fuzai_cancel. Any other
                              // status shows on_checkin when resv_checkin is "1", switching
                              // chein_img to checkin_on over any checkin_time image set above, or
                              // no_checkin otherwise.
                              if("2"==data.get("resv_status")){
                                 this@ReserveDetailActivity.findViewById<ConstraintLayout>(R.id.fuzai).visibility = View.VISIBLE
                              }else if("3"==data.get("resv_status")){
                                  this@ReserveDetailActivity.findViewById<ConstraintLayout>(R.id.fuzai_cancel).visibility = View.VISIBLE
                              }else{

                                  if("1"==data.get("resv_checkin")){
                                      this@ReserveDetailActivity.findViewById<ConstraintLayout>(R.id.on_checkin).visibility = View.VISIBLE
                                      this@ReserveDetailActivity.findViewById<ImageView>(R.id.chein_img)
                                          .setImageResource(R.drawable.checkin_on)
                                  }else{
                                      this@ReserveDetailActivity.findViewById<ConstraintLayout>(R.id.no_checkin).visibility = View.VISIBLE
                                  }

                              }


                              // The progress dialog closes only after every view is set, inside
                              // the same UI-thread block.
                              proc.close()
                          }

                      }else{
                          proc.close()
                      }

                } else {
                    proc.close()
                    this@ReserveDetailActivity.errorDialog()
                }
          }

          val json = getMyJson()
          json.put("recv_id", resv_id)

          val url = this@ReserveDetailActivity.resources.getString(R.string.RESVDETAIL_URL)
          val jsonStr = Gson().toJson(json)

          postJson(
              url,
              jsonStr,
              callBack
          )
      }
    }

    /**
     * Takes a View, matching a layout onClick handler, and opens MainActivity through intenter.
     */
    public fun Tops(v: View) {
        this.intenter(MainActivity::class.java)
    }
}
