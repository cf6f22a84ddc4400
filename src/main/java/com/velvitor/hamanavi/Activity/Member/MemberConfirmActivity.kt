/*
 * Shows the registration details saved earlier in preferences under tmp_ keys for the member to
 * confirm, then submits them and, on success, logs the new member in. commit() builds a JSON
 * request from those same preferences and posts it. Its callback checks err_flg and, on success,
 * calls loginSubmit() on the UI thread. loginSubmit() stores the session and encoded credentials,
 * then opens MemberCompleteActivity. A progress dialog covers each network step and is closed on
 * success, failure or HTTP error.
 */
package com.velvitor.hamanavi.Activity.Member

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.AuthRespository
import com.velvitor.hamanavi.Respository.HttpRespository

open class MemberConfirmActivity : ParentActivity() {

    private val PAGE_CATEGORY = 3  // Menuのカテゴリー番号

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        chkLogin(true)
        // レイアウト設定
        setLayout(R.layout.commons_template, R.layout.content_member_confirm)
        footerListener(PAGE_CATEGORY)
        findViewById<TextView>(R.id.page_title).text = this.resources.getString(R.string.P3_title)
        // formSet reads only preferences, so the screen shows whatever the input screen last saved
        // under the tmp_ keys.
        formSet();
    }

    /**
     * 復元
     */
    fun formSet() {
        findViewById<TextView>(R.id.name_sei_text).text = getPreString("tmp_name_sei")
        findViewById<TextView>(R.id.name_mei_text).text = getPreString("tmp_name_mei")
        // The spinner-named views are set as TextViews, so they show the stored strings as plain
        // text rather than as a selection.
        findViewById<TextView>(R.id.sex_spiner).text = getPreString("tmp_sex")
        findViewById<TextView>(R.id.birthday_spiner_y).text = getPreString("tmp_birthday_y")
        findViewById<TextView>(R.id.birthday_spiner_m).text = getPreString("tmp_birthday_m")
        findViewById<TextView>(R.id.birthday_spiner_d).text = getPreString("tmp_birthday_d")
        findViewById<TextView>(R.id.pref_spiner).text = getPreString("tmp_pref")
        findViewById<TextView>(R.id.zipcode_text).text = getPreString("tmp_zipcode")
        findViewById<TextView>(R.id.city_text).text = getPreString("tmp_city")
        findViewById<TextView>(R.id.tel_text).text = getPreString("tmp_tel")
        findViewById<TextView>(R.id.email).text = getPreString("tmp_email")
        // メルマガの可否
        if(getPreBoolean("tmp_merumaga"))
            findViewById<TextView>(R.id.merumaga_view).setText(R.string.merumaga_get_label)
        else
            findViewById<TextView>(R.id.merumaga_view).setText(R.string.merumaga_no_get_label)
    }

    /**
     * ログインをする
     */
    fun loginSubmit(email: String, password: String) {
        val progress = ProgressDialogFragment();
        progress.show(supportFragmentManager, "test");

        val auth = AuthRespository();
        // The stored device_token is sent along with the credentials; the callback receives the
        // session token, user id, a success flag and the terms value.
        auth.login(email, password, getPreString("device_token")){sess_token, user_id, status, terms ->
            if(status) {
                // セッションの保存 暗号化をしながら
                setPrefarence("sess_token", sess_token.toString());
                // auth.getLevel() is read right after each encode() and saved under the matching
                // _lvl key, and decode() later needs both the value and its level, as commit()
                // does for tmp_password, so each pair must be written together in this order.
                setPrefarence("user_id", auth.encode(user_id.toString()));
                setPrefarence("user_id_lvl", auth.getLevel());
                setPrefarence("email", auth.encode(email));
                setPrefarence("email_lvl", auth.getLevel());
                setPrefarence("password", auth.encode(password));
                setPrefarence("password_lvl", auth.getLevel());

                setPrefarence("Login", true);
                setPrefarence("Logined", true);
                setPrefarence("terms", terms as String);

                intenter(MemberCompleteActivity::class.java)
            } else {
                errorDialog()
            }
            // The dialog is closed on both branches, after the next screen or the error dialog has
            // been started.
            progress.close();
        }
    }

    /**
     * 登録する。（提出）
     */
    fun commit(v:View){

        val myHttp = HttpRespository();
        val progress = ProgressDialogFragment();
        progress.show(supportFragmentManager, "test");

        // エラー時はダイアログを閉じる
        myHttp.setErrorDialog({ progress.close() }, errorDialog);

        val callback = myHttp.createCallBack { response ->

            val body = response.body!!

            //stringの中身が取れる
            val body_string = body.string();

            //これで取れる
            val json = Gson().fromJson(body_string, ColmCollecter::class.java);

            // The constant comes first, so a null err_flg counts as failure instead of throwing.
            if(OK_RESPONSE.equals(json.err_flg)){

                // loginSubmit shows a dialog fragment and later starts an activity, so the success
                // path is switched onto the UI thread.
                runOnUiThread{
                    progress.close();

                    // ログインをする。
                    loginSubmit(getPreString("tmp_email"), AuthRespository().decode(getPreByteArray("tmp_password"), getPreByteArray("tmp_password_lvl")));
                }
            } else {
                progress.close();
                errorDialog()
            }
        }

        // getMyJson() supplies the base parameters, and the form fields are added under the
        // server's names; for example, a true tmp_merumaga becomes cust_dm "1".
        var params = getMyJson();
        params.put("token", getPreString("tmp_token"));
        params.put("cust_name", getPreString("tmp_name_sei"));
        params.put("cust_name_mei", getPreString("tmp_name_mei"));
        val merumaga = if(getPreBoolean("tmp_merumaga")) "1" else "0"
        params.put("cust_dm", merumaga)
        // The password is stored encoded with its level and decoded to plain text here; it is
        // decoded again for the login after success.
        params.put("cust_passwd", AuthRespository().decode(getPreByteArray("tmp_password"), getPreByteArray("tmp_password_lvl")));
        params.put("cust_gender", getPreString("tmp_sex"));
        params.put("birth_year", getPreString("tmp_birthday_y"));
        params.put("birth_month", getPreString("tmp_birthday_m"));
        params.put("birth_day", getPreString("tmp_birthday_d"));
        params.put("cust_zip", getPreString("tmp_zipcode"));
        params.put("cust_pref", getPreString("tmp_pref"));
        params.put("cust_town", getPreString("tmp_city"));
        params.put("cust_tel", getPreString("tmp_tel"));

        // パラメータをmakeする。
        val host = this.resources.getString(R.string.MEMBER_DO_URL);
        // Gson turns the parameters into the request body posted to MEMBER_DO_URL, and the
        // callback above handles the reply.
        val json_string = Gson().toJson(params);
        myHttp.postJson(host, json_string, callback);

    }

}
