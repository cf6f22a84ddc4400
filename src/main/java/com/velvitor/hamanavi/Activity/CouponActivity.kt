/*
 * Shows the signed-in user's coupons as a scrolling list of cards and tracks how many are marked
 * as used on screen. onCreate sets up the layout and footer, then getCoupon posts the user's JSON
 * parameters to the coupon URL, parses the reply into a ListCollecter and inflates one
 * coupon_part2 card per item on the UI thread. Each card's use button calls ViewBarcode, which
 * toggles that card's barcode and moves now_count, while counterBox shows now_count against
 * max_count, the card total from the last load. UseCoupon separately posts a single coupon_id and
 * ignores the reply.
 */
package com.velvitor.hamanavi.Activity

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.velvitor.hamanavi.AsyncImgHttpRequest
import com.velvitor.hamanavi.Collector.ListCollecter
import com.velvitor.hamanavi.Dialog.CouponDialogFragment
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.Extends.SquareImageView
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import java.text.SimpleDateFormat
import java.util.Locale

class CouponActivity : ParentActivity() {

    //instance
    private val PAGE_CATEGORY = 5
    /**
     * Number of cards built by the last completed load, used as the denominator of the counter
     * text.
     */
    private var max_count = 0
    /**
     * How many cards currently have their barcode shown; only ViewBarcode raises or lowers it.
     */
    private var now_count = 0
    /**
     * Item key read three times per card, for the barcode caption, the header name and the barcode
     * label.
     */
    private val COUPON_TITLE = "coupon_title"

    override fun Back(v: View) {
        Back()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A true result from chkLogin ends the activity before any layout is set or any request is
        // made.
        if(chkLogin()) {
            finish()
            return
        }

        setLayout(R.layout.coupon_template, R.layout.content_coupon)

        super.footerListener(PAGE_CATEGORY)

        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P13_coupon)

        getCoupon()
    }

    fun getCoupon(){
        val httpRepeat = HttpRespository()
        val dialog = ProgressDialogFragment()

        // The progress dialog stays up until one of the callback branches or the error handler
        // closes it.
        dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)

        // On a failed request the progress dialog is closed before errorDialog runs.
        httpRepeat.setErrorDialog({
            dialog.close()
        }, errorDialog)

        val callback = httpRepeat.createCallBack { response ->

            val gson = Gson()
            // The body is read once and must be non-null, or this line throws.
            val listcollect = gson.fromJson(response.body!!.string(), ListCollecter::class.java)

            // Any err_flg other than OK_RESPONSE closes the dialog, shows the error and skips all
            // the rendering below.
            if(OK_RESPONSE != listcollect.err_flg){
                dialog.close()
                errorDialog.invoke()
                return@createCallBack
            }

            //check login
            val list_json = listcollect.data
            // A "0" login flag with a false chkLogin is retried through a stored counter: stored
            // values 0, 1 and 2 each lead to a restart (becoming 1, 2 and 3), and the call that
            // finds 3 resets it to 0 and logs out. The code below this block still runs
            // afterwards.
            if("0" == listcollect.login && !chkLogin()){

                val count = getPreInt("retry_counter",0)

                if(count > 2){
                    setPrefarence("retry_counter",0)
                    logout()
                }else{
                    setPrefarence("retry_counter",count+1)
                    resterter(CouponActivity::class.java)
                }

            }

            if(list_json != null) {
                // All view changes happen inside runOnUiThread.
                runOnUiThread {

                    // Clearing first keeps a reload from appending a second copy of the cards.
                    findViewById<LinearLayout>(R.id.couponlist).removeAllViews()
                    var count = 0
                    val color = Color.rgb(235,121,0)

                    if(list_json.count() == 0) findViewById<TextView>(R.id.copon_none).visibility = View.VISIBLE

                    for ((i,item) in list_json.withIndex()) {

                        val layout = layoutInflater.inflate(
                            R.layout.coupon_part2,
                            findViewById<LinearLayout>(R.id.couponlist),
                            false)

                        // (i+1)%2 is 0 for odd indexes, so the 2nd, 4th and later even-numbered
                        // cards get the coupon_2 image and the fixed color.
                        if (0 == (i+1) % 2) {
                            layout.findViewById<SquareImageView>(R.id.coupon_image).setBackgroundResource(R.drawable.coupon_2)
                            layout.findViewById<ConstraintLayout>(R.id.coupon_info_box).setBackgroundColor(color)
                        }
                        layout.findViewById<TextView>(R.id.cp_no_text).text = item["coupon_no"]

                        // diff_price must be present and a plain integer string, or this throws
                        // and the remaining cards are not built.
                        val diff_price = Integer.parseInt(item["diff_price"]!!) //割引き額

                        layout.findViewById<TextView>(R.id.coupon_description).text = item["coupon_description"]!!

                        if(item["coupon_id"] != null){
                            val imgbase = layout.findViewById<ConstraintLayout>(R.id.barcode_img)
                            // The coupon_id is kept on the barcode container's tag; a null id
                            // leaves the tag unset.
                            imgbase.tag = item["coupon_id"]!!
                        }

                        //バーコードの下に出す名前
                        layout.findViewById<TextView>(R.id.coupon_item_name).text = item[COUPON_TITLE]

                        //ヘッダに出す商品名
                        layout.findViewById<TextView>(R.id.item_names).text = item[COUPON_TITLE]

                        //ヘッダに出す金額
                        layout.findViewById<TextView>(R.id.price_d).text = diff_price.toString()

                        layout.findViewById<TextView>(R.id.barcode_label).text = item[COUPON_TITLE] +SPACE

                        //表示価格
                        layout.findViewById<TextView>(R.id.price_down).text = diff_price.toString()+"円引き"

                        //画像
                        AsyncImgHttpRequest(layout.findViewById<ImageView>(R.id.coupon_image2)).execute(resources.getString(R.string.coupon_image_url)+item["coupon_image"])

                        //年月日・時間
                        val dateformat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE)
                        // view_end_date must be present and match yyyy-MM-dd HH:mm:ss, or parse
                        // throws.
                        val dt = dateformat.parse(item["view_end_date"]!!)

                        // With time_view_flg "1" a 12-hour time is appended: 15:30 prints as "PM
                        // 03:30" and 00:05 as "AM 00:05", since KK counts 0 to 11; otherwise the
                        // pattern ends in a bare space after the day.
                        val timeForm = if(item["time_view_flg"]  != null && "1" == item["time_view_flg"]) "a KK:mm" else ""
                        val sdf = SimpleDateFormat("MM月dd日 $timeForm", Locale.ENGLISH)

                        layout.findViewById<TextView>(R.id.limit_date).text = sdf.format(dt)
                        findViewById<LinearLayout>(R.id.couponlist).addView(layout)
                        count++
                    }
                    // max_count is set only once every card has been added.
                    max_count = count
                    dialog.close()
                }
            } else {
                // A null data list closes the dialog and leaves any existing cards as they are.
                dialog.close()
            }
        }

        val url = resources.getString(R.string.COUPON_URL)
        val params = getMyJson()

        val gson = Gson()

        val jsonstr = gson.toJson(params)
        httpRepeat.postJson(url, jsonstr, callback)

    }

    //View
    fun viewDialog(v: View){
        // Each call shows a new CouponDialogFragment under the shared TEMP_DAIALOG_TAG.
        val dialog = CouponDialogFragment()

        dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)
    }

    fun counterBox(){
        // Below 1 the counter box is hidden; otherwise it shows now_count over max_count, e.g. 2
        // barcodes shown out of 5 cards gives "2/5".
        if(now_count < 1) findViewById<ConstraintLayout>(R.id.counter_box).visibility = View.GONE
        else {
            findViewById<ConstraintLayout>(R.id.counter_box).visibility = View.VISIBLE

            val count = "$now_count/$max_count"
            findViewById<TextView>(R.id.counter).text = count
        }
    }

    fun ViewBarcode(v:View){
        // The barcode container is looked up among the children of the button's parent, so the
        // button and barcode_img must share a parent in the card layout.
        val layout = (v.parent as View).findViewById<ConstraintLayout>(R.id.barcode_img)
        val button = v as TextView

        // The button's tag holds the state: "0" shows the barcode and counts it, while any other
        // value hides it and removes it from the count.
        if("0" == button.tag.toString()) {
            layout.visibility = View.VISIBLE
            button.tag = "1"
            button.setBackgroundResource(R.drawable.conditions_blue)
            button.setText(R.string.P13_nouse)

            //商品券使った
            now_count++
            counterBox()
        }else{
            layout.visibility = View.GONE
            button.tag = "0"
            button.setBackgroundResource(R.drawable.radius_blue)
            button.setText(R.string.P13_use)
            //使用取り消し
            now_count--
            counterBox()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                // Back() runs, and the key still goes on to the default handling.
                Back()
                return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sends getMyJson's parameters plus coupon_id to the use URL; the reply is never read and any
     * exception thrown during setup is dropped, so the caller learns nothing of the outcome.
     */
    fun UseCoupon(coupon_id:String){
        try{
            val httpRepeat = HttpRespository()
            val callback = httpRepeat.createCallBack { response ->
            }

            val params = getMyJson()
            params.put("coupon_id",coupon_id)

            val gson = Gson()

            val url = resources.getString(R.string.COUPON_USE_URL)

            val jsonstr = gson.toJson(params)
            httpRepeat.postJson(url, jsonstr, callback)
        }catch (e:Exception){
        }
    }

}
