/*
 * Runs a time-based reservation screen: it checks login, fills the party-size and seat-type
 * spinners, then sends two requests, one for shop data and one for reservable dates. The shop
 * reply installs spinner listeners that disable options in each spinner based on the shop's
 * seat_counter. Once both spinners have a choice, the calendar appears. Tapping a reservable day
 * stores its date and requests that day's time slots. Tapping a slot validates the spinners and
 * opens ReserveConfirmActivity. shop_id, night, recv_date, selectedCal and tmp_id carry state
 * between these callbacks.
 */
package com.velvitor.hamanavi.Activity.Reserve

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Collector.ReserveDateCollecter
import com.velvitor.hamanavi.Collector.ReserveTimeCollecter
import com.velvitor.hamanavi.Commons.FormParts
import com.velvitor.hamanavi.Commons.Formvalidation
import com.velvitor.hamanavi.Commons.Logs
import com.velvitor.hamanavi.Commons.SpinnerArrayAdapter
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository
import okhttp3.Response
import java.util.Calendar

/**
 * Each network callback parses JSON off the UI thread and posts view changes through
 * runOnUiThread. A failed err_flg closes that request's progress dialog and invokes errorDialog.
 */
class TimeReserveActivity: ParentActivity() {
    /**
     * Passed to footerListener so the footer knows which page category is active.
     */
    private val PAGE_CATEGORY = 3
    internal val validation = Formvalidation()
    /**
     * The calendar places day i at index week + i for i from 0 to 14, so these 21 cells cover week
     * values 0 through 6.
     */
    private val calList: List<Int> = listOf(R.id.cal_day1,R.id.cal_day2,R.id.cal_day3,R.id.cal_day4,R.id.cal_day5,R.id.cal_day6,R.id.cal_day7,R.id.cal_day8,R.id.cal_day9,R.id.cal_day10,R.id.cal_day11,R.id.cal_day12,R.id.cal_day13,R.id.cal_day14,R.id.cal_day15,R.id.cal_day16,R.id.cal_day17,R.id.cal_day18,R.id.cal_day19,R.id.cal_day20,R.id.cal_day21)
    /**
     * Parallel to calList by index. Each text view's tag receives the Ymd string of its day, which
     * becomes recv_date when the day is tapped.
     */
    private val calTextList: List<Int> = listOf(R.id.cal_day_text1,R.id.cal_day_text2,R.id.cal_day_text3,R.id.cal_day_text4,R.id.cal_day_text5,R.id.cal_day_text6,R.id.cal_day_text7,R.id.cal_day_text8,R.id.cal_day_text9,R.id.cal_day_text10,R.id.cal_day_text11,R.id.cal_day_text12,R.id.cal_day_text13,R.id.cal_day_text14,R.id.cal_day_text15,R.id.cal_day_text16,R.id.cal_day_text17,R.id.cal_day_text18,R.id.cal_day_text19,R.id.cal_day_text20,R.id.cal_day_text21)
    private var shop_id: String? = null
    private var shop_name: String? = null
    /**
     * Set only from a tapped day's text tag. It is sent as RESV_DATE to the time-slot request and
     * to the confirm screen.
     */
    private var recv_date: String? = null// 受付日
    /**
     * Each spinner's first listener callback sets this to true, and the second callback returns
     * it. It starts false, and nothing here resets it.
     */
    private var init_spinner: Boolean = false
    /**
     * -1 means no day is selected yet. Otherwise it is an index into both calList and calTextList,
     * taken from the tapped cell's tag.
     */
    private var selectedCal: Int = -1
    /**
     * Id of the slot view turned red just before the confirm screen opens. 0 means none; onStart
     * restores that view to white.
     */
    private var tmp_id: Int = 0
    /**
     * Holds the "night" entry from the shop data and is forwarded unchanged to the confirm screen.
     */
    private var night: String? = null

    /**
     * Order matters: the layout must be set before any findViewById, and the spinner adapters must
     * exist before getShop's reply casts them to SpinnerArrayAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When chkLogin() returns true the activity finishes before any layout is set, so no
        // request is sent.
        if (chkLogin()) {
            finish()
            return
        }

        super.setLayout(R.layout.commons_template,R.layout.content_time_reserve)


        // Replaces whatever the template footer holds with the reserve_show layout.
        val footer: ConstraintLayout = findViewById(R.id.extends_footer)
        footer.removeAllViews()
        footer.addView(layoutInflater.inflate(R.layout.reserve_show, footer, false))
        super.footerListener(PAGE_CATEGORY)
        findViewById<TextView>(R.id.page_title).text = "日時指定予約"
        // Either extra can be null. shop_id is then sent as null in every request body.
        shop_id = intent.getStringExtra(SHOP_ID)
        shop_name = intent.getStringExtra(SHOP_NAME)


        var spinnerMill = resources.getStringArray(R.array.number_spinner)
        findViewById<Spinner>(R.id.number_spinner).adapter = FormParts.sinpleSpinner(applicationContext,spinnerMill)

        var typeMill = resources.getStringArray(R.array.seat_type)
        findViewById<Spinner>(R.id.seat_spinner).adapter = FormParts.sinpleSpinner(applicationContext,typeMill)

        // Both requests run at the same time, and each shows its own progress dialog under the
        // same tag. Their replies can arrive in either order.
        getShop()
        getDate()

    }


    /**
     *  ショップ情報読み込み
     */
    fun getShop(){
        var dialog = ProgressDialogFragment()
        dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        var http = HttpRespository()
        http.setErrorDialog({ dialog.close() }, errorDialog)
        var conn = http.createCallBack { response: Response ->
            val json: String
            json = response.body!!.string()
            val gson = Gson()

            var collecter = gson.fromJson(json, ColmCollecter::class.java)
            // Spinner listeners are attached only on a successful reply, so before then selections
            // neither disable options nor reveal the calendar.
            if (OK_RESPONSE == collecter.err_flg) {
                Logs.e("success","aaa")
                var colm = collecter.data
                runOnUiThread {
                    this.night = colm?.get("night")
                    Logs.e("success",this.night)
                    // 座席タイプ2・3の選択時は空席数を超える人数を選択不可にする
                    findViewById<Spinner>(R.id.seat_spinner).onItemSelectedListener = FormParts.spinerSelectedItem(
                        {
                            init_spinner = true
                            validation.spinerChecker(findViewById<Spinner>(R.id.seat_spinner), findViewById(R.id.seat_err))
                        },
                        {
                            // For seat positions other than 2 and 3, every disabled party size is
                            // re-enabled.
                            if(findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition != 2 && findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition != 3){
                                (findViewById<Spinner>(R.id.number_spinner).adapter as SpinnerArrayAdapter).spinnerDisableClearAll()
                            }else{
                                // seat_counter is read as text and parsed. If colm is null or has
                                // no seat_counter, toInt() on "null" throws NumberFormatException.
                                // With seat_counter 4, the bounds passed are 5 and 12.
                                FormParts.spinnerDisable(findViewById<Spinner>(R.id.number_spinner),(colm?.get("seat_counter").toString().toInt() + 1),12)
                            }
                            // spinnerChecker runs after every selection, so the calendar is
                            // revealed as soon as both spinners are non-zero.
                            spinnerChecker(this)
                            init_spinner
                        }
                    )

                    // 人数が空席数を超える場合は座席タイプ2・3を選択不可にする
                    findViewById<Spinner>(R.id.number_spinner).onItemSelectedListener = FormParts.spinerSelectedItem(
                        {
                            init_spinner = true
                            validation.spinerChecker(findViewById<Spinner>(R.id.number_spinner), findViewById(R.id.number_err))
                        },
                        {
                            // The party-size position is compared directly with seat_counter, as
                            // if the position were the headcount. With seat_counter 4, position 5
                            // disables seat types 2 to 3, and position 4 clears the disabled seat
                            // types.
                            if(findViewById<Spinner>(R.id.number_spinner).selectedItemPosition > colm?.get("seat_counter").toString().toInt()){
                                FormParts.spinnerDisable(findViewById<Spinner>(R.id.seat_spinner),2,3)
                            }else{
                                (findViewById<Spinner>(R.id.seat_spinner).adapter as SpinnerArrayAdapter).spinnerDisableClearAll()
                            }
                            spinnerChecker(this)
                            init_spinner
                        }
                    )


                    // The dialog closes only after both listeners are installed.
                    dialog.close()
                }

            }else{
                dialog.close()
                errorDialog.invoke() // エラーを想定
            }

        }

        // The body is getMyJson() plus SHOP_ID, posted as JSON to SHOP_URL.
        var data = getMyJson()
        data[SHOP_ID] = shop_id
        var URL: String = resources.getString(R.string.SHOP_URL)
        var json = Gson().toJson(data)
        http.postJson(URL,json,conn)


    }


    /**
     * Position 0 in either spinner is treated as "not chosen".
     */
    private fun spinnerChecker(activity: TimeReserveActivity){

        if(findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition != 0 && findViewById<Spinner>(R.id.number_spinner).selectedItemPosition != 0){
            // 座席の内容が入れば、カレンダー表示
            findViewById<ImageView>(R.id.reserve_date_img).visibility = View.VISIBLE
            findViewById<View>(R.id.caleder_list_id).visibility = View.VISIBLE
            findViewById<View>(R.id.dammy4).visibility = View.VISIBLE

            // A new one-shot listener is added on each qualifying call. It removes itself on the
            // next layout pass before scrolling, so the scroll happens once per call.
            findViewById<ImageView>(R.id.reserve_date_img).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Scrolls by the image's y offset so the date section comes into view once it is
                // laid out, then stops listening.
                override fun onGlobalLayout() {
                    findViewById<ImageView>(R.id.reserve_date_img).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    findViewById<ScrollView>(R.id.main_body).scrollBy(0,Math.round(findViewById<ImageView>(R.id.reserve_date_img).y))
                }
            })
        }

        // Copies the chosen labels into the summary views. A return to position 0 leaves the
        // previous text in place.
        if(findViewById<Spinner>(R.id.number_spinner).selectedItemPosition != 0){
            findViewById<TextView>(R.id.nums_view).text = findViewById<Spinner>(R.id.number_spinner).selectedItem.toString()
        }

        if(findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition != 0){
            findViewById<TextView>(R.id.seat_view).text = findViewById<Spinner>(R.id.seat_spinner).selectedItem.toString()
        }
    }




    /**
     * カレンダーを取得してタグに受付日をセットする
     */
    fun getDate(){
        var dialog = ProgressDialogFragment()
        dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        var http = HttpRespository()
        http.setErrorDialog({ dialog.close() }, errorDialog)
        var conn = http.createCallBack { response: Response ->
            val json: String
            json = response.body!!.string()
            val gson = Gson()

            var collecter = gson.fromJson(json, ReserveDateCollecter::class.java)
            if (OK_RESPONSE == collecter.err_flg) {
                var shop = collecter.shopData
                // A login value of "0" combined with chkLogin() returning false restarts the
                // activity with its current intent.
                if("0" == collecter.login) {// ログインは0のみ判定
                    if(!chkLogin()) {
                        resterter(intent)
                    }
                }

                // A null shopData throws here. An empty map skips the calendar, but the dialog
                // still closes below.
                if(shop!!.size > 0){
                    runOnUiThread{
                        findViewById<TextView>(R.id.shop_names).text = shop[SHOP_NAME]
                    }
                    val data = collecter.data
                    if(data != null){

                        runOnUiThread {

                            //dateにそれぞれmapping
                            val now: Calendar = Utils.retCalender(collecter.datetime)// 現在の時刻
                            var weekInt: Int? = collecter.week

                            // rgb_black holds black (0,0,0) and rgb_white holds white
                            // (255,255,255). The selected day's text is set to rgb_white below.
                            val rgb_black: Int = Color.rgb(0,0,0)
                            val rgb_white: Int = Color.rgb(255,255,255)
                            // One variable is shared by every day's click listener. It remembers
                            // the colour the selected day's text had before it was whitened, so
                            // the next tap can restore it.
                            var color_tmp: Int = 0 // 上書き用カラー

                            // Covers 15 consecutive days. Days that are missing from data or have
                            // a value other than 1 get no mark, no click handler and no text.
                            for ( i in 0..14){
                                // data is keyed by the Ymd string of the date, and a value of 1
                                // means reservable.
                                var day = data[Utils.Ymd(now.time)]

                                if(day != null && day == 1){
                                    // 予約可能日にマークを貼る
                                    var tmp = findViewById<ImageView>(calList[weekInt!!])
                                    tmp.setImageResource(R.drawable.reserve_ok)
                                    // The cell's tag is its calendar index, which becomes
                                    // selectedCal when the cell is tapped.
                                    tmp.tag = weekInt
                                    tmp.setOnClickListener({ v: View? ->

                                        if(selectedCal != -1) {
                                            // 0 means no colour has been saved yet, so the text
                                            // falls back to rgb_black.
                                            if(color_tmp == 0) {
                                                findViewById<TextView>(calTextList[selectedCal]).setTextColor(rgb_black)
                                            }else{
                                                findViewById<TextView>(calTextList[selectedCal]).setTextColor(color_tmp)
                                            }
                                            findViewById<ImageView>(calList[selectedCal]).setImageResource(R.drawable.reserve_ok)
                                        }

                                        selectedCal = v!!.tag as Int

                                        // 時間指定の表示
                                        findViewById<ImageView>(R.id.reserve_time_img).visibility = View.VISIBLE
                                        findViewById<ConstraintLayout>(R.id.timetable).visibility = View.VISIBLE


                                        // rgb_whiteは上と連動
                                        color_tmp = findViewById<TextView>(calTextList[selectedCal]).currentTextColor
                                        findViewById<TextView>(calTextList[selectedCal]).setTextColor(rgb_white)


                                        recv_date = findViewById<TextView>(calTextList[selectedCal]).tag as String

                                        (v as ImageView).setImageResource(R.drawable.reserve_ok_on)

                                        findViewById<TextView>(R.id.day_view).text = recv_date

                                        // 選択日の時間表を取得
                                        timeTable()
                                    })

                                    findViewById<TextView>(calTextList[weekInt!!]).setText(Utils.Day(Utils.Ymd(now.time)))

                                    findViewById<TextView>(calTextList[weekInt!!]).tag = Utils.Ymd(now.time)
                                }


                                // weekInt advances every day, reservable or not. With week 2, day
                                // 0 sits at index 2 and day 14 at index 16.
                                now.add(Calendar.DATE,1)
                                weekInt = weekInt!! + 1
                            }


                        }
                    }

                }
                // Called on the callback thread, so this can run before the posted calendar update
                // has been drawn.
                dialog.close()

            }else{
                dialog.close() // 先にダイアログのcloseと
                errorDialog.invoke() // エラーを想定
            }


        }

        var data = getMyJson()
        data[SHOP_ID] = shop_id
        var URL: String = resources.getString(R.string.RESVDATE_URL)
        var json = Gson().toJson(data)
        http.postJson(URL,json,conn)


    }

    /**
     * 選択日の時間表を取得して表示する
     */
    fun timeTable(){

        // Each call sends a fresh request. The timetable is reset when the reply arrives, not when
        // the request is sent.
        var dialog = ProgressDialogFragment()
        dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        var http = HttpRespository()
        http.setErrorDialog({ dialog.close() }, errorDialog)
        var conn = http.createCallBack { response: Response ->
            val json: String
            json = response.body!!.string()

            val gson = Gson()
            var collecter = gson.fromJson(json, ReserveTimeCollecter::class.java)
            if (OK_RESPONSE == collecter.err_flg) {
                var data = collecter.data
                runOnUiThread {

                    // Runs before the new slots are applied, so slots from an earlier day end up
                    // greyed and unclickable.
                    timeTableVisibility()// 時間表の選択状態をリセットする
                    if(data != null){
                        var packName = this.packageName
                        // Each key names a row view, and its list names the slot views in that
                        // row.
                        for (colm in data.entries) {

                            // 時間ごとのTextViewのidを作る
                            var colms = resources.getIdentifier("time${colm.key}", ID, packName)
                            if(colms != 0){
                                findViewById<TextView>(colms).visibility = View.VISIBLE

                                var count: ArrayList<String> = colm.value

                                for( nums in count){

                                    // Key 10 with list entry 2 resolves to time10_2.
                                    var columNum = findViewById<TextView>(resources.getIdentifier("time${colm.key}_${nums}", ID, packName))
                                    columNum.visibility = View.VISIBLE
                                    // A white background marks the slot as bookable. Slots reset
                                    // by timeTableVisibility keep day_rdus.
                                    columNum.setBackgroundResource(R.drawable.white_rdus)

                                    columNum.setOnClickListener({ v ->

                                        // ここで選択結果と横のconfirmを
                                        findViewById<TextView>(R.id.tile_view).text = v.tag.toString()
                                        Comfirm(v)
                                    })
                                }
                            }

                        }
                    }

                    dialog.close()
                }

            }else{
                dialog.close()
                errorDialog.invoke()
            }


        }

        var data = getMyJson()
        data[SHOP_ID] = shop_id
        data[RESV_DATE] = this.recv_date
        var URL: String = resources.getString(R.string.RESVTIME_URL)
        var json = Gson().toJson(data)
        http.postJson(URL,json,conn)


    }

    override fun onStart() {
        super.onStart()

        // On returning from the confirm screen, the slot that was turned red goes back to white
        // and is forgotten.
        if(this.tmp_id != 0){
            findViewById<TextView>(this.tmp_id).setBackgroundResource(R.drawable.white_rdus)
            this.tmp_id = 0
        }
    }
    /**
     * Only children with a non-null tag are treated as slots. Each gets the day_rdus background
     * and a no-op click listener.
     */
    fun timeTableVisibility(){
        // 非表示の状態ではリスナー外しておく
        var canvas = findViewById<ConstraintLayout>(R.id.timetable)
        for(index in 0 until canvas.childCount){
            if(canvas.getChildAt(index).tag != null){
                canvas.getChildAt(index).setBackgroundResource(R.drawable.day_rdus)
                canvas.getChildAt(index).setOnClickListener({})
            }
        }
    }

    /**
     * リクエスト時間選択コンポーネント
     */
    fun Comfirm(v: View) {

        // Party size is checked first. The first failing spinner is scrolled into view and no
        // intent is built.
        if(!validation.spinerChecker(findViewById(R.id.number_spinner), findViewById(R.id.number_err))){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<Spinner>(R.id.number_spinner),findViewById<Spinner>(R.id.number_spinner))
            return
        }
        if(!validation.spinerChecker(findViewById(R.id.seat_spinner), findViewById(R.id.seat_err))){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<Spinner>(R.id.seat_spinner),findViewById<Spinner>(R.id.seat_spinner))
            return
        }


        // 選択された時間を確認画面にポスポス
        var conn = IntentRespository(this,ReserveConfirmActivity::class.java)
        conn.putExtra(SHOP_ID,this.shop_id)
        conn.putExtra(SHOP_NAME,this.shop_name)
        conn.putExtra(RESV_TYPE, KIND_TIME)
        conn.putExtra("night", this.night)
        Logs.e("test",this.night)

        // 座席や人数の選択
        conn.putExtra(RESV_NUM, Integer.toString(findViewById<Spinner>(R.id.number_spinner).selectedItemPosition))
        // Position 1 maps to "1", position 2 to "2" and position 3 to "0". Any other position
        // keeps the default "1".
        var seat_type = "1"
        if (findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition == 1){
            seat_type = "1"
        }else if (findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition == 2){
            seat_type = "2"
        }else if (findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition == 3) {
            seat_type = "0"
        }
        conn.putExtra(RESV_SEAT_TYPE, seat_type)


        // 日時取得
        conn.putExtra(RESV_DATE,recv_date)
        // A slot view without a String tag throws ClassCastException here.
        conn.putExtra(RESV_TIME,v.tag as String)



        // 一旦遷移前を赤に設定、帰宅時は消すようにします
        v.setBackgroundResource(R.drawable.red_rdus)
        this.tmp_id = v.id

        // Request code 0. The zero animations make the transition instant.
        startActivityForResult(conn,0)
        overridePendingTransition(0, 0)


    }

}
