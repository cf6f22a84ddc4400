/*
 * Shows the registration values kept in preferences under "tmp_" keys as read-only text, and on
 * confirmation posts them as JSON to the profile URL. onCreate first calls chkLogin, then builds
 * the shared template, footer and title, and finally calls formSet to copy each stored value into
 * its view. commit shows a progress dialog and registers an error handler that closes it. It then
 * builds a response callback and a parameter map, and sends the map with postJson. The callback
 * reads the body into a ColmCollecter and compares err_flg with OK_RESPONSE. On a match it opens
 * ProfileCompleteActivity; otherwise it shows errorDialog.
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

import okhttp3.Response

/**
 *  PAGE NAME : P15
 */
open class ProfileConfirmActivity : ParentActivity() {
    private val PAGE_CATEGORY = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When chkLogin returns true, finish() alone would not stop onCreate, so the return is
        // needed to skip setLayout and the view lookups.
        if (chkLogin()){
            finish()
            return
        }
        setLayout(
                R.layout.commons_template,
                R.layout.content_profile_confirm
        )

        // Category 3 is the same value passed by the two reminder activities.
        super.footerListener(PAGE_CATEGORY)
        val title = resources.getString(R.string.P15_title)
        val title_view = findViewById<TextView>(R.id.page_title)
        title_view.text = title
        this.formSet()
    }

    fun formSet(){
        // 名
        val name_sei = findViewById<TextView>(R.id.name_sei_text)
        name_sei.text = this.getPreString("tmp_name_sei")
        val name_mei = findViewById<TextView>(R.id.name_mei_text)
        name_mei.text = this.getPreString("tmp_name_mei")

        // 性別
        val sex_spiner = findViewById<TextView>(R.id.sex_spiner)
        sex_spiner.text = this.getPreString("tmp_sex")

        // 生年月日
        val by = findViewById<TextView>(
            R.id.birthday_spiner_y
        )
        by.text = this.getPreString("tmp_birthday_y")
        val bm = findViewById<TextView>(
            R.id.birthday_spiner_m
        )
        bm.text = this.getPreString("tmp_birthday_m")
        val bd = findViewById<TextView>(
            R.id.birthday_spiner_d
        )
        bd.text = this.getPreString("tmp_birthday_d")

        // 都道府県
        val pref = findViewById<TextView>(R.id.pref_spiner)
        pref.text = this.getPreString("tmp_pref")

        // 住所
        val zipcode = findViewById<TextView>(R.id.zipcode_text)
        zipcode.text = this.getPreString("tmp_zipcode")
        val city = findViewById<TextView>(R.id.city_text)
        city.text = this.getPreString("tmp_city")

        // 電話番号
        val tel = findViewById<TextView>(R.id.tel_text)
        tel.text = this.getPreString("tmp_tel")

        // メアド
        val email = findViewById<TextView>(R.id.email)
        email.text = this.getPreString("tmp_email")
        // A true "tmp_merumaga" flag shows the get label and false shows the no-get label,
        // matching the "1"/"0" sent as cust_dm in commit.
        if(this.getPreBoolean("tmp_merumaga")){
            val merumaga_view = findViewById<TextView>(R.id.merumaga_view)
            merumaga_view.setText(R.string.merumaga_get_label)
        } else {
            val merumaga_view = findViewById<TextView>(R.id.merumaga_view)
            merumaga_view.setText(R.string.merumaga_no_get_label)
        }

    }


    fun commit(v: View) {
        val repo = HttpRespository()
        val dialog = ProgressDialogFragment()
        val fm      = supportFragmentManager
        // Every outcome must close this dialog: the error handler, the OK branch and the non-OK
        // branch each call close().
        dialog.show(fm, this.TEMP_DAIALOG_TAG)

        // エラー処理
        repo.setErrorDialog({
            dialog.close()
        },this.errorDialog)

        // View and navigation work is wrapped in runOnUiThread. body!! throws if the response has
        // no body.
        val call = repo.createCallBack(fun(response: Response){
            val json_string = response.body!!.string()
            val obj = Gson().fromJson(json_string, ColmCollecter::class.java )
            // Any err_flg other than OK_RESPONSE, including one missing from the JSON, takes the
            // errorDialog branch.
            if(this.OK_RESPONSE == obj.err_flg) {
                runOnUiThread{
                    dialog.close()
                    this.intenter(ProfileCompleteActivity::class.java)
                }
            } else {
                runOnUiThread{
                    dialog.close()
                    this.errorDialog()
                }
            }
        })

        // Starts from getMyJson(), so each key set below replaces any entry of the same name
        // already in the map.
        var param = this.getMyJson()
        // パラメータのセット
        param["cust_name"] = this.getPreString("tmp_name_sei")
        param["cust_name_mei"] = this.getPreString("tmp_name_mei")
        // The stored flag becomes a string: true gives "1", false gives "0".
        param["cust_dm"] =   if(!this.getPreBoolean("tmp_merumaga"))  "0" else "1"
        // The password is not kept as plain text. It is rebuilt from two stored byte arrays by
        // AuthRespository.decode just before sending.
        param["cust_passwd"] = AuthRespository().decode(this.getPreByteArray("tmp_password"), this.getPreByteArray("tmp_password_lvl"))
        param["cust_gender"] = this.getPreString("tmp_sex")
        param["birth_year"] = this.getPreString("tmp_birthday_y")
        param["birth_month"] = this.getPreString("tmp_birthday_m")
        param["birth_day"] = this.getPreString("tmp_birthday_d")
        param["cust_zip"] = this.getPreString("tmp_zipcode")
        param["cust_pref"] = this.getPreString("tmp_pref")
        param["cust_town"] = this.getPreString("tmp_city")
        param["cust_tel"] = this.getPreString("tmp_tel")
        param["cust_email"] = this.getPreString("tmp_email")
        val url = resources.getString(R.string.PROFILE_DO_URL)

        val json_param = Gson().toJson(param)

        // The request is sent only after the callback and error handler are set up, so no reply
        // can arrive before they exist.
        repo.postJson(url, json_param, call)
    }
}
