/*
 * Shows one shop's details. onCreate picks the logged-in or guest template and passes the shop id
 * from the intent to getShop. getShop posts that id as JSON and fills the screen from the reply on
 * the UI thread: name, wait time, address, phone, stop flags and a list of service entries. The
 * service entries are sorted by type and laid out as icon rows, four per row by addBox and five
 * per row by addBox2. The reply's coordinates are kept for goMap, and the two reserve buttons use
 * prefClick to pass the shop id and the shown name on.
 */
package com.velvitor.hamanavi.Activity.Shop

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.MapsActivity
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Activity.Reserve.AtomReserveActivity
import com.velvitor.hamanavi.Activity.Reserve.TimeReserveActivity
import com.velvitor.hamanavi.AsyncImgHttpRequest
import com.velvitor.hamanavi.Collector.ShopDetailCollecter
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository

class ShopDetailActivity : ParentActivity() {

    /**
     * Hold the coordinates from the latest shop reply as strings, and goMap reads them. They stay
     * empty until the reply block has run.
     */
    private var mylat = ""
    private var mylng = ""

    /**
     * Passed to both footer setups so the footer is set up for this page's category.
     */
    private val PAGE_CATEGORY = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The login preference decides only which template and footer are used. Both branches load
        // the same shop content layout.
        if(super.getPreBoolean(LOGIN)){
            super.setLayout(R.layout.commons_template, R.layout.content_shopdetail)
            super.footerListener(PAGE_CATEGORY)
        }else{
            super.setLayout(R.layout.commons_no_logintemplate, R.layout.content_shopdetail)
            super.footerNoListener(PAGE_CATEGORY)
        }
        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P7_title)
        // The launching intent must carry SHOP_ID as a string, because the cast throws if the
        // extra is missing.
        val shop_id: String = intent.getStringExtra(SHOP_ID) as String
        getShop(shop_id)
    }

    //地図表示処理
    public fun goMap(v: View){

        // Both coordinates travel as the string extras "mylat" and "mylng". The map screen opens
        // with request code 0 and without a transition animation.
        val intent = IntentRespository(this, MapsActivity::class.java)
        intent.putExtra("mylat",mylat)
        intent.putExtra("mylng",mylng)
        startActivityForResult(intent, 0)
        overridePendingTransition(0, 0)
    }

    //店舗情報取得
    public fun getShop(shop_id: String) {
        val progress = ProgressDialogFragment()
        progress.show(supportFragmentManager, TEMP_DAIALOG_TAG)

        val http = HttpRespository()

        // Registers a step with the request helper that closes the progress dialog before
        // errorDialog runs. This keeps the spinner from staying up on a failed request.
        http.setErrorDialog({progress.close()}, errorDialog)

        val callback = http.createCallBack(fun (it) {

            // Reads the whole response body once as text and maps it onto ShopDetailCollecter with
            // Gson.
            val s =  it.body!!.string()
            val shop_detail = Gson().fromJson(s, ShopDetailCollecter::class.java)


            // The screen is filled only when err_flg equals OK_RESPONSE. Any other value closes
            // the dialog and shows errorDialog instead.
            if (OK_RESPONSE.equals(shop_detail.err_flg)) {

                val shop_data: HashMap<String, String>? = (shop_detail.data)

                // The "map" field is a list of service entries, and each entry is a string map
                // with type, icon and label keys.
                val shop_services = shop_detail.map

                // View updates must run on the UI thread, so everything that touches views is
                // posted here.
                runOnUiThread {
                    findViewById<TextView>(R.id.shop_name).text = shop_data?.get(SHOP_NAME)
                    findViewById<TextView>(R.id.free_word).text = shop_data?.get("shop_freeword")

                    // These casts fail if the response lacks lat or lng. Until the response
                    // arrives, goMap sends the initial empty strings, which MapsActivity takes as
                    // no position.
                    mylat = shop_data?.get("lat") as String
                    mylng = shop_data?.get("lng") as String

                    // Joins the wait count, the wait_ext text and the api_call_time formatted by
                    // Utils.HHmm into one label.
                    val delaytime = "${shop_data?.get("shop_wait_num")}${resources.getString(R.string.wait_ext)}${Utils.HHmm(shop_data?.get("api_call_time"))}"
                    findViewById<TextView>(R.id.wait).text = delaytime

                    val adrs = "${resources.getString(R.string.post)}${shop_data?.get("shop_zip")}${resources.getString(R.string.br)}${shop_data?.get("fullAddress")}"

                    findViewById<TextView>(R.id.address).text = adrs

                    findViewById<TextView>(R.id.tel).text = shop_data?.get("shop_telno")

                    val telno = shop_data?.get("shop_telno")

                    // resv_stop_flg is checked first and wins over shop_sys_run_flg. With a stop,
                    // a non-empty shop_freeword_err replaces the error text, and otherwise the
                    // text already in err_text is kept. A stop also hides both reserve areas.
                    if("1".equals(shop_data?.get("resv_stop_flg"))){
                        if(null!=shop_data?.get("shop_freeword_err") && (shop_data?.get("shop_freeword_err") as String).length>0){
                            findViewById<TextView>(R.id.err_text).text = shop_data?.get("shop_freeword_err")
                        }
                        findViewById<TextView>(R.id.err_text).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.atom_area).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.time_area).visibility = View.GONE
                        findViewById<TextView>(R.id.wait).visibility = View.INVISIBLE
                    }else if ("1".equals(shop_data?.get("shop_sys_run_flg"))) {
                        findViewById<TextView>(R.id.err_text).text = resources.getString(R.string.P9_label3)
                        findViewById<TextView>(R.id.err_text).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.atom_area).visibility=View.GONE
                        findViewById<TextView>(R.id.wait).visibility = View.INVISIBLE
                    }


                    // Runs after both branches, so whichever stop case showed the error text, the
                    // wait value and its label are hidden with it.
                    if(findViewById<TextView>(R.id.err_text).visibility == View.VISIBLE){
                        findViewById<TextView>(R.id.wait_label).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.wait).visibility = View.INVISIBLE
                    }

                    // Without a service list the icon boxes are left as the layout has them. The
                    // dialog is still closed below, because the close sits outside this check.
                    if (shop_services != null) {
                        val payments = ArrayList<HashMap<String, String>>()
                        val payments2 = ArrayList<HashMap<String, String>>()
                        val services = ArrayList<HashMap<String, String>>()
                        val coupons = ArrayList<HashMap<String, String>>()
                        val deliverys = ArrayList<HashMap<String, String>>()

                        // Each entry goes into the list whose name matches its "type". An entry of
                        // any other type is not shown.
                        for (service in shop_services) {
                            if ("payment" == service["type"]) {
                                payments.add(service)
                            }
                            if ("deliverys" == service["type"]) {
                                deliverys.add(service)
                            }
                            if ("coupon" == service["type"]) {
                                coupons.add(service)
                            }
                            if ("payment2" == service["type"]) {
                                payments2.add(service)
                            }
                            if ("service" == service["type"]) {
                                services.add(service)
                            }

                        }
                        // Payments and services use the four-per-row layout, while payments2,
                        // coupons and deliveries use the five-per-row one.
                        val ll_peyments = findViewById<LinearLayout>(R.id.peyment_box)
                        addBox(ll_peyments, payments)

                        val ll_payments2 = findViewById<LinearLayout>(R.id.peyment_box2)
                        addBox2(ll_payments2, payments2)

                        val ll_coupons = findViewById<LinearLayout>(R.id.coupon_box)
                        addBox2(ll_coupons, coupons)

                        val ll_services = findViewById<LinearLayout>(R.id.service_box)
                        addBox(ll_services, services)

                        val ll_deliverys = findViewById<LinearLayout>(R.id.delivery_box)
                        addBox2(ll_deliverys, deliverys)

                        findViewById<TextView>(R.id.delivery_label).visibility=(View.VISIBLE)
                        findViewById<TextView>(R.id.delivery_label2).visibility=(View.VISIBLE)
                        findViewById<LinearLayout>(R.id.delivery_box).visibility=(View.VISIBLE)
                        for(d in deliverys){
                        }
                    }
                    progress.close()
                }
            } else {
                progress.close()
                errorDialog()
            }
        })

        // The request body is the common map from getMyJson with the shop id added under SHOP_ID,
        // sent as JSON to SHOP_URL.
        var body: ArrayMap<String, String> = getMyJson()
        body.set(SHOP_ID,shop_id)
        val url: String = resources.getString(R.string.SHOP_URL)
        val json: String = Gson().toJson(body)

        http.postJson(url, json, callback)

        //時間指定予約ボタン挙動
        findViewById<ImageView>(R.id.time_btn).setOnClickListener { prefClick(shop_id, TimeReserveActivity::class.java) }

        //単品予約ボタン挙動
        findViewById<ImageView>(R.id.atom_btn).setOnClickListener { prefClick(shop_id, AtomReserveActivity::class.java)}

        // These preference flags set the first visibility of the reserve areas. When the reply
        // block runs after this, its stop flags can hide the areas again.
        if(getPreBoolean(RESERVE_AT)){
            findViewById<ConstraintLayout>(R.id.atom_area).visibility = View.VISIBLE
        }else{
            findViewById<ConstraintLayout>(R.id.atom_area).visibility = View.GONE
        }
        if(getPreBoolean(RESERVE_TI)){
            findViewById<ConstraintLayout>(R.id.time_area).visibility = View.VISIBLE
        }else{
            findViewById<ConstraintLayout>(R.id.time_area).visibility = View.GONE
        }
    }

    // アイコンとラベルを子ビューに設定
    private fun addMyView(path: String?, label: String?, v: View): View {
        // The icon loads asynchronously from path while the label is set at once. The same view v
        // is returned so the caller can add it.
        val img = v.findViewById<ImageView>(R.id.maps_icon)
        val txt = v.findViewById<TextView>(R.id.maps_text)
        AsyncImgHttpRequest(img).execute(path)
        txt.text = label
        return v
    }


    // 4件ごとに行を分けてエリアに追加
    private fun addBox(layout: LinearLayout, services: ArrayList<HashMap<String, String>>){

        // Clearing first means a repeated call replaces the rows instead of adding to them.
        layout.removeAllViews()
        //追加した個数カウント
        var count_node = 0
        var view:View
        //追加した子要素カウント
        var count_child = 0
        //ページに追加する親要素
        var newView: LinearLayout? = null

        for (service: HashMap<String, String> in services) {
            // count_node is never reset, so this first-row inflation happens only for the first
            // item. Later rows are inflated when a row fills.
            if (count_node == 0) {

                view = this.getLayoutInflater()
                        .inflate(R.layout.include_maps_service_box, layout, false)
                newView = view as LinearLayout
            }

            count_node++
            val path = service["icon"]
            val label = service["label"]
            val v = this.getLayoutInflater()
                    .inflate(R.layout.include_maps_service, newView, false)
            newView!!.addView(addMyView(path, label, v))
            count_child++
            if (count_node % 4 == 0 && count_node != 0) {
                layout.addView(newView)
                view = this.getLayoutInflater()
                        .inflate(R.layout.include_maps_service_box, layout, false)
                newView = view as LinearLayout
                count_child = 0
            }
        }
        // Adds only a partly filled last row, because count_child is reset to 0 whenever a full
        // row has already been added.
        if (count_child != 0) {
            layout.addView(newView)
        }
    }

    // 5件ごとに行を分けてエリアに追加
    private fun addBox2(layout: LinearLayout, services: ArrayList<HashMap<String, String>>){

        layout.removeAllViews()
        //追加した個数カウント
        var count_node = 0
        var view:View
        //追加した子要素カウント
        var count_child = 0
        //ページに追加する親要素
        var newView: LinearLayout? = null

        for (service: HashMap<String, String> in services) {
            if (count_node == 0) {

                view = this.getLayoutInflater()
                        .inflate(R.layout.include_payment_service_box, layout, false)
                newView = view as LinearLayout
            }

            count_node++
            val path = service["icon"]
            val label = service["label"]
            val v = layoutInflater.inflate(R.layout.include_payment_service, newView, false)
            newView!!.addView(addMyView(path, label, v))
            count_child++
            if (count_node % 5 == 0 && count_node != 0) {
                layout.addView(newView)
                view = this.getLayoutInflater()
                        .inflate(R.layout.include_payment_service_box, layout, false)
                newView = view as LinearLayout
                count_child = 0
            }
        }
        if (count_child != 0) {
            layout.addView(newView)
        }
    }

    //予約クリック時の画面遷移
    fun prefClick(shop_id: String?, cls: Class<*>) {
        val intent = IntentRespository(this, cls!!)
        intent.putExtra(SHOP_ID, shop_id)
        // Passes the shop name as currently displayed, not from the reply data. The reserve screen
        // opens with request code 0 and no animation.
        intent.putExtra(SHOP_NAME ,findViewById<TextView>(R.id.shop_name).text)
        startActivityForResult(intent, 0)
        overridePendingTransition(0, 0)
    }
}
