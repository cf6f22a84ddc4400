/*
 * Shows a waiting-list reservation form for one shop and passes the user's choices on to the
 * confirmation screen. onCreate checks login, fills the party-size and seat-type spinners from
 * string arrays, reads the shop id and name from the intent, and then calls getShop. getShop POSTs
 * the shop id and, on an OK err_flg, fills the shop texts on the UI thread and attaches listeners
 * that limit each spinner by the shop's seat_counter. Comfirm checks both spinners, turns the seat
 * position into a code and starts ReserveConfirmActivity. The fields night, shop_id and shop_name
 * are set by the first two steps and read by Comfirm.
 */
package com.velvitor.hamanavi.Activity.Reserve

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Commons.FormParts
import com.velvitor.hamanavi.Commons.Formvalidation
import com.velvitor.hamanavi.Commons.Logs
import com.velvitor.hamanavi.Commons.SpinnerArrayAdapter
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository

class AtomReserveActivity : ParentActivity(){
    private val PAGE_CATEGORY = 3
    /**
     * Set to true inside the first callback given for the seat spinner, and returned by the second
     * callback of both spinners.
     */
    var init_spinner = false
    val validation = Formvalidation()
    /**
     * Filled only when the shop response arrives, so Comfirm forwards null if it runs before that.
     */
    private var night :String? = null
    private var shop_id :String? = null
    private var shop_name :String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When chkLogin returns true, the activity closes before any layout or request is set up.
        if (chkLogin()) {
            finish()
            return
        }
        setLayout(
            R.layout.commons_template
            , R.layout.content_atom_reserve
        )

        //クラスから読み出す
        super.footerListener(this.PAGE_CATEGORY)

        val page_title = findViewById<TextView>(R.id.page_title)

        //画面上の文言に代入

        page_title!!.text = "順番待ち予約"

        //スピナー設定
        val spinner_number = findViewById<Spinner>(R.id.number_spinner)
        spinner_number.adapter = FormParts.sinpleSpinner(  applicationContext ,    resources.getStringArray(R.array.number_spinner))

        val spinner_seat = findViewById<Spinner>(R.id.seat_spinner)
        spinner_seat.adapter = FormParts.sinpleSpinner(  applicationContext ,    resources.getStringArray(R.array.seat_type))

        //店舗ＩＤと店舗名を取得
        this.shop_id = intent.getStringExtra(this.SHOP_ID)
        // The name may be null. It is forwarded unchanged by Comfirm, and the response does not
        // replace it.
        shop_name = intent.getStringExtra(this.SHOP_NAME)

        //店舗ＩＤがnullの場合
        if (this.shop_id == null) {
            //エラーページを表示する
            errorDialog()
            // Without a shop id no request is sent, so the spinner limits below are never
            // attached.
            return
        }

        //店舗情報を取得する
        this.getShop(this.shop_id!!)


    }

    fun getShop(shop_id : String){
        //ローディング表示開始
        val progressDialogFragment = ProgressDialogFragment()
        progressDialogFragment.show(supportFragmentManager, this.TEMP_DAIALOG_TAG)
        // Gives the HTTP layer both the loading-dialog close action and errorDialog, for its own
        // failure path.
        val httpRespository = HttpRespository().apply {  this.setErrorDialog( {progressDialogFragment.close()} ,  errorDialog ) }
        val callback =  httpRespository.createCallBack(  { response ->
            //取得したJSONレスポンスボディを読み出す
            //JSONから触れる形に変換
            var colmCollecter = Gson().fromJson(response.body!!.string() , ColmCollecter::class.java)
            // Any flag other than OK_RESPONSE closes the loader and shows the error dialog,
            // leaving the texts empty.
            if( this.OK_RESPONSE == colmCollecter.err_flg) {

                Logs.e("success" , "aaa")
                //JSONのデータを取り出す

                val shop_info = colmCollecter.data

                // The callback is not assumed to run on the main thread, so all view updates are
                // posted through runOnUiThread.
                runOnUiThread {
                    //画面上の文言に代入
                    val shop_name = findViewById<TextView>(R.id.shop_names)
                    // This local shop_name hides the field, so the field keeps the intent value.
                    shop_name!!.text = shop_info?.get(this.SHOP_NAME)

                    this.night = shop_info?.get("night")

                    //店舗紹介文
                    val shop_freeword = findViewById<TextView>(R.id.shop_freeword)
                    shop_freeword!!.text = shop_info?.get("shop_freeword")

                    //店舗待ち組数
                    val shop_wait_num_text : String = shop_info?.get("shop_wait_num") + resources.getString(R.string.wait_ext) + Utils.HHmm(shop_info?.get("api_call_time"))
                    val waits = findViewById<TextView>(R.id.waits)
                    waits!!.text = shop_wait_num_text


                    //人数選択スピナーの選択制限
                    val spinner_number = findViewById<Spinner>(R.id.number_spinner)
                    // If the chosen party-size position is above seat_counter, options 2 to 3 of
                    // the seat spinner are disabled. For example, with seat_counter 4, position 5
                    // disables them and position 4 clears every restriction.
                    spinner_number.onItemSelectedListener = FormParts.spinerSelectedItem(
                        {     validation.spinerChecker(findViewById<Spinner>(R.id.number_spinner) , findViewById<TextView>(R.id.number_err))     },
                        {     if( findViewById<Spinner>(R.id.number_spinner).selectedItemPosition > shop_info?.get("seat_counter").toString().toInt() ){
                            //もしも選択した人数よりも、席数選択のほうが少ない場合
                            FormParts.spinnerDisable( findViewById<Spinner>(R.id.seat_spinner) , 2 , 3 )
                        }else{
                            (findViewById<Spinner>(R.id.seat_spinner).adapter as SpinnerArrayAdapter).spinnerDisableClearAll()
                        }
                        init_spinner     }     )

                    //席種選択スピナーの選択制限
                    findViewById<Spinner>(R.id.seat_spinner).onItemSelectedListener  = FormParts.spinerSelectedItem(
                        {   init_spinner =true
                            // When seat position 2 or 3 is chosen, party sizes from seat_counter+1
                            // to 12 are disabled. For example, with seat_counter 4 that is 5 to
                            // 12. Any other seat position clears the limit.
                            validation.spinerChecker(findViewById<Spinner>(R.id.seat_spinner) , findViewById<TextView>(R.id.seat_err))   } ,
                        {     if( findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition == 2 || findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition == 3 ){
                            //席種2か3の選択時　最大人数を席数までにする
                            FormParts.spinnerDisable( findViewById<Spinner>(R.id.number_spinner) , shop_info?.get("seat_counter").toString().toInt() +1 , 12 )
                        }else{
                            (findViewById<Spinner>(R.id.number_spinner).adapter as SpinnerArrayAdapter).spinnerDisableClearAll()
                        }
                        init_spinner     }     )

                    //ローディングダイアログを閉じる
                    progressDialogFragment.close()
                }
            }else{
                //エラーダイアログを表示
                progressDialogFragment.close()
                this.errorDialog()
            }

        })

        //ＵＲＬからJSONを取得
        var url = resources.getString(R.string.SHOP_URL)

        //POST時にPOSTするJSON
        var myJson = getMyJson()

        // The request body is getMyJson's map plus the shop id, serialized by Gson.
        myJson.put(this.SHOP_ID , shop_id)

        // The response is handled by the callback above.
        httpRespository.postJson(url, Gson().toJson(myJson), callback)
    }


    //確認画面に進むボタン
    fun Comfirm( v : View){

        //人数無入力の場合の処理
        if(!validation.spinerChecker(findViewById<Spinner>(R.id.number_spinner) , findViewById<TextView>(R.id.number_err))){
            // Scrolls the invalid spinner into view and stops, so the seat check and navigation do
            // not run.
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(  findViewById<Spinner>(R.id.number_spinner) ,  findViewById<Spinner>(R.id.number_spinner)  )
            return
        }

        //席種無入力の場合の処理
        if(!validation.spinerChecker(findViewById<Spinner>(R.id.seat_spinner) , findViewById<TextView>(R.id.seat_err))){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(  findViewById<Spinner>(R.id.seat_spinner) ,  findViewById<Spinner>(R.id.seat_spinner)  )
            return
        }

        //予約確認画面に遷移
        var second_intent = IntentRespository(this , ReserveConfirmActivity::class.java)

        // These values come from onCreate and the shop response, not from views read now.
        second_intent.putExtra( SHOP_ID , shop_id)
        second_intent.putExtra( SHOP_NAME , shop_name)
        second_intent.putExtra( RESV_TYPE , KIND_ATOM)
        second_intent.putExtra("night" , night)

        //人数入力スピナー
        val number_spinner = findViewById<Spinner>(R.id.number_spinner).selectedItemPosition.toString()
        // The party size is sent as the spinner position in text, so position 3 becomes "3".
        second_intent.putExtra( RESV_NUM , number_spinner)

        //席種選択スピナー
        var seat_spinner = "1"
        // Position 1 maps to "1", 2 to "2" and 3 to "0". Any other position keeps the default "1".
        if( findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition == 1){
            seat_spinner = "1"
        }
        if( findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition == 2){
            seat_spinner = "2"
        }
        if( findViewById<Spinner>(R.id.seat_spinner).selectedItemPosition == 3){
            seat_spinner = "0"
        }
        second_intent.putExtra( RESV_SEAT_TYPE , seat_spinner )

        //遷移
        startActivityForResult(second_intent , 0)
        overridePendingTransition(0,0)//アニメーションなし
    }

}
