/*
 * Shows the cities of one prefecture: the prefecture string passed in under PREF is displayed,
 * sent to the server as pref_cd, and the returned rows become tappable entries in city_list.
 * onCreate picks the layout by login state, shows the progress dialog and calls getCity, whose
 * callback closes that dialog on both the success and the error branch. A tapped row goes to
 * prefClick, which forwards the city, zipId, count and the displayed prefecture to
 * AddressActivity.
 */
package com.velvitor.hamanavi.Activity.Shop

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ListCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository

/** --------------------------------------
市区町村表示 画面
 ---------------------------------------- */
class CityActivity : ParentActivity() {
    //フッター区分
    private val PAGE_CATEGORY = 2
    //処理中ダイアログ
    private val dialog = ProgressDialogFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The LOGIN preference chooses the template: logged-in users get the full template with
        // footerListener, others the no-login template with footerNoListener; both use
        // content_city.
        if (getPreBoolean(LOGIN)) {
            setLayout(R.layout.commons_template, R.layout.content_city)
            super.footerListener(PAGE_CATEGORY)
        } else {
            setLayout(R.layout.commons_no_logintemplate, R.layout.content_city)
            super.footerNoListener(PAGE_CATEGORY)
        }

        var page_title: TextView = findViewById(R.id.page_title)
        page_title.text = resources.getString(R.string.P8_title)

        //PREF CD
        val prefcd = intent.getStringExtra(PREF)
        // PrefActivity puts the prefecture name itself under PREF, so this value is shown as the
        // heading and also sent as pref_cd.
        findViewById<TextView>(R.id.city_name).text = prefcd

        //処理中ダイアログ表示
        dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)

        // If the extra is absent, casting null to String throws here, before any request is made.
        getCity(prefcd as String)
    }

    /**----------------------------------------
    市区町村リスト取得
    ------------------------------------------*/
    fun getCity(prefCd: String){
        val respository = HttpRespository()
        //エラーハンドル
        respository.setErrorDialog({dialog.close()}, errorDialog)

        //結果判定
        val postCallback = respository.createCallBack { response ->
            //JSON変換
            val gson = Gson()
            // A null body throws at the !! before err_flg is read.
            val collect = gson.fromJson(response.body!!.string(), ListCollecter::class.java)

            if (OK_RESPONSE == collect.err_flg) {
                val shop_datas = collect.data
                // When data is null the list is left as it was and only the progress dialog is
                // closed.
                if (shop_datas != null) {
                    runOnUiThread {
                        //リスト作成
                        val list = findViewById<LinearLayout>(R.id.city_list)
                        // Clearing first keeps a repeated load from appending duplicate rows.
                        list.removeAllViews()
                        val template_id = R.layout.pref_part
                        val count_id = R.id.pref_count
                        val name_id = R.id.pref_name
                        shop_datas.forEach {parts->
                            val tmp = layoutInflater.inflate(template_id, list, false)
                            // A count of "12" renders as "(12)"; a missing key concatenates as
                            // "(null)".
                            val count = "(" + parts[SHOP_COUNT] + ")"
                            tmp.findViewById<TextView>(count_id).text = count
                            tmp.findViewById<TextView>(name_id).text = parts["shop_city"]
                            tmp.setOnClickListener {
                                // Each row's click handler captures its own map, so the values
                                // sent are those of the tapped city.
                                prefClick(parts["shop_city"], parts["zipId"], parts[SHOP_COUNT])
                            }
                            list.addView(tmp)
                        }
                    }
                }
                //処理中ダイアログ閉じる
                dialog.close()
            } else {
                //処理中ダイアログ閉じる
                dialog.close()
                //エラーダイアログ表示
                errorDialog()
            }
        }

        //---------------------------
        // API連信
        //---------------------------
        //ベースjsonの作成
        val json = getMyJson()
        //都道府県CD追加
        json.put("pref_cd", prefCd)

        //---------------------------
        // API連信
        //---------------------------
        //URL作成
        val url = resources.getString(R.string.PREF_URL)

        //POST JSON
        val sb_json = Gson().toJson(json)
        respository.postJson(url, sb_json, postCallback)
    }


    /**----------------------------------------
    市区町村リンククリック遷移
    ------------------------------------------*/
    fun prefClick(shop_city : String?, zipId: String?, count: String?){
        //インテントリポジトリ作成
        val respository = IntentRespository(this, AddressActivity::class.java)

        //データセット
        respository.putExtra(CITY, shop_city)
        respository.putExtra("zipId", zipId)
        respository.putExtra("count", count)
        // The heading text set in onCreate is forwarded so AddressActivity receives the prefecture
        // along with the city.
        respository.putExtra(PREF, findViewById<TextView>(R.id.city_name).text)

        //インテント実行
        startActivityForResult(respository, 0)
        // Passing 0 for both animations makes the switch to AddressActivity appear without a
        // transition.
        overridePendingTransition(0, 0)
    }
}
