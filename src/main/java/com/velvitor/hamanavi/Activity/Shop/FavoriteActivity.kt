/*
 * Shows the user's favorite shops, fetched from FAVORITE_URL with the base JSON from getMyJson,
 * and offers entry points to prefecture search, map search, keyword search and a how-to dialog.
 * onCreate shows the progress dialog before getFavorite posts the request; the callback closes it
 * on both success and error, and on success renders each data row through ListCollecter.setList
 * into top_btn_layout. A login flag of "0" in the response, while chkLogin() reports false, drives
 * a retry counter kept in preferences that restarts this screen three times before logging out.
 */
package com.velvitor.hamanavi.Activity.Shop

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.MapsActivity
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ListCollecter
import com.velvitor.hamanavi.Commons.FormParts
import com.velvitor.hamanavi.Dialog.HowtoFragment
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository

/** --------------------------------------
お気に入り店舗表示 画面
 ---------------------------------------- */
class FavoriteActivity : ParentActivity() {
    //フッター区分
    private val PAGE_CATEGORY = 3
    //処理中ダイアログ
    private val dialog = ProgressDialogFragment()

    /**
     * The view-taking overload delegates to the no-argument Back(), so it and the back key in
     * onKeyDown share one path.
     */
    override fun Back(v: View) {
        Back()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //ログイン判定
        chkLogin()

        super.onCreate(savedInstanceState)

        // Unlike CityActivity, this screen always uses the logged-in template with footer
        // listeners.
        setLayout(R.layout.commons_template, R.layout.content_favorite)
        super.footerListener(PAGE_CATEGORY)

        //タイトル設定
        val page_title: TextView = findViewById(R.id.page_title)
        page_title.text = resources.getString(R.string.P4_title)

        //都道府県ボタン押下
        findViewById<ImageView>(R.id.pref_search_btn).setOnClickListener { intenter(PrefActivity::class.java) }

        //地図ボタン押下
        findViewById<ImageView>(R.id.map_search_btn).setOnClickListener { intenter(MapsActivity::class.java) }

        //初期化
        //処理中ダイアログ表示
        dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)

        //お気に入り店舗情報取得
        getFavorite()

        //キーボードを非表示にする
        hiddenKeyBord()

        //--------------------------------
        // 店舗サーチ
        //--------------------------------
        //リターン入力
        findViewById<EditText>(R.id.search_word_txt).setOnEditorActionListener(FormParts.editTextDone {
            // Pressing the keyboard's done action starts SearchActivity with the current text of
            // search_word_txt.
            shopSearch(findViewById<EditText>(R.id.search_word_txt))
        })

        //--------------------------------
        // How to
        //--------------------------------
        findViewById<ConstraintLayout>(R.id.favorite_help).setOnClickListener {
            //使い方ダイアログを起動
            val dialog = HowtoFragment()
            // This local dialog shadows the progress-dialog field, so only the how-to fragment is
            // shown here, under the same tag.
            dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        }
    }

    /**----------------------------------------
     * 店舗検索
     * -------------------------------------------*/
    fun shopSearch(v: View) {
        //インテントリポジトリ作成
        val respository = IntentRespository(this, SearchActivity::class.java)

        //パラメータセット
        respository.putExtra(SEARCH_WORD, findViewById<EditText>(R.id.search_word_txt).text.toString())

        //インテント実行
        startActivityForResult(respository, 0)
        // Zero for both animations makes the switch to SearchActivity appear without a transition.
        overridePendingTransition(0, 0)
    }

    /**----------------------------------------
    お気に入り表示
    ------------------------------------------*/
    fun getFavorite(){
        val respository = HttpRespository()

        //エラーハンドル
        respository.setErrorDialog({dialog.close()}, errorDialog)

        //結果判定
        val postCallback = respository.createCallBack { response ->
            //JSON変換
            val gson = Gson()
            // A null body throws at the !! before any flag is checked.
            val collect = gson.fromJson(response.body!!.string(), ListCollecter::class.java)
            if (OK_RESPONSE == collect.err_flg) {
                //ログイン状態チェック(正常時のみ)
                if ("0" == collect.login) {
                    if (!chkLogin()) {
                        var count =  getPreInt("retry_counter", 0)
                        // With the stored counter starting at 0, the screen restarts at values 0,
                        // 1 and 2 (storing 1, 2, 3); the next time, 3 exceeds 2, so the counter
                        // resets to 0 and logout() runs.
                        if (count > 2) {
                            setPrefarence("retry_counter", 0)
                            //ログアウトしてログイン画面表示
                            logout()
                        } else {
                            // The prefix increment stores the new value, e.g. 1 becomes 2, before
                            // resterter reloads this activity.
                            setPrefarence("retry_counter", ++count)
                            //画面遷移
                            resterter(FavoriteActivity::class.java)
                        }
                    }
                }

                // With null data the list is left untouched and only the progress dialog is
                // closed.
                val shop_datas = collect.data
                if (shop_datas != null) {
                    // View changes are wrapped in runOnUiThread so they run on the main thread
                    // whatever thread delivers the callback.
                    runOnUiThread {
                        //リスト作成
                        val list = findViewById<LinearLayout>(R.id.top_btn_layout)
                        // Clearing first prevents a repeated load from duplicating rows.
                        list.removeAllViews()
                        val template_id = R.layout.shop_list_part
                        // Rows are inflated against the container for layout params but not
                        // attached; the addView below attaches the view that setList returns.
                        shop_datas.forEach { parts ->
                            val tmp = layoutInflater.inflate(
                                template_id,
                                findViewById<LinearLayout>(R.id.top_btn_layout),
                                false
                            )
                            // setList receives the row, its map, the RESERVE_AT, RESERVE_TI and
                            // LOGIN preference flags and the shared shopClickEvent handler; the
                            // preferences are read again for every row.
                            findViewById<LinearLayout>(R.id.top_btn_layout).addView(
                                collect.setList(
                                    tmp,
                                    parts,
                                    getPreBoolean(RESERVE_AT),
                                    getPreBoolean(RESERVE_TI),
                                    getPreBoolean(LOGIN),
                                    shopClickEvent
                                )
                            )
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

        //---------------------------
        // API連信
        //---------------------------
        //URL作成
        val url = resources.getString(R.string.FAVORITE_URL)

        //POST JSON
        val sb_json = Gson().toJson(json)
        // The request carries only the base JSON from getMyJson; no extra fields are added here.
        respository.postJson(url, sb_json, postCallback)
    }

    //戻るボタン処理
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back() runs for the back key, and the event is then passed on to the default onKeyDown
        // handling.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> Back()
        }
        // trueを返すとonBackPressedメソッドの実行を抑止できる
        return super.onKeyDown(keyCode, event);
    }
}
