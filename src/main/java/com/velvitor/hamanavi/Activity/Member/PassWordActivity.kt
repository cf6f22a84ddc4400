/*
 * Lets the user change their password from a form with current, new and confirmation fields.
 * formSet wires a checkbox that masks or unmasks all three fields, plus validators that re-check
 * the new and confirmation fields on each edit. submit calls valid(), which compares the typed
 * current password with the stored one decoded through AuthRespository, then runs the same
 * validators. If that passes, it posts the three values as JSON through HttpRespository. An OK
 * reply triggers a fresh login with the stored email and the new password, rewrites the stored
 * credentials and opens PassWordDoActivity.
 */
package com.velvitor.hamanavi.Activity.Member

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Commons.FormParts
import com.velvitor.hamanavi.Commons.Formvalidation
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.AuthRespository
import com.velvitor.hamanavi.Respository.HttpRespository

import okhttp3.Response

class PassWordActivity : ParentActivity() {
    private val validation = Formvalidation()
    /**
     * Used by valid() to decode the stored password; the response handler in submit creates its
     * own AuthRespository for the re-login.
     */
    val auth = AuthRespository()
    /**
     * Passed to footerListener; PassWordDoActivity and ProfileCompleteActivity pass the same
     * value.
     */
    private val PAGE_CATEGORY = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        chkLogin(false)
        super.onCreate(savedInstanceState)
        setLayout(R.layout.commons_template, R.layout.content_password)
        super.footerListener(PAGE_CATEGORY)

        val page_string = resources.getString(R.string.P18_title)
        findViewById<TextView>(R.id.page_title).text = page_string

        formSet()
    }

    fun Tops(v: View){
        intenter(MainActivity::class.java)
    }

    // フォーム内のEDITTEXTを有効化
    fun formSet(){
        val checkBox = findViewById<CheckBox>(R.id.password_view)
        checkBox.setOnClickListener {
            if((it as CheckBox).isChecked){//checkboxがチェックされた場合
                // The two inputType flags have distinct bits, so adding them equals OR-ing them;
                // switching the variation between VISIBLE_PASSWORD and PASSWORD shows or masks all
                // three fields together.
                findViewById<EditText>(R.id.nowpassword_text).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                findViewById<EditText>(R.id.password_text).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                findViewById<EditText>(R.id.conf_password_text).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }else{//checkboxのチェックが外された場合
                findViewById<EditText>(R.id.nowpassword_text).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<EditText>(R.id.password_text).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<EditText>(R.id.conf_password_text).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // After the inputType change, each cursor is put back at the end of its field's text.
            findViewById<EditText>(R.id.nowpassword_text).setSelection(findViewById<EditText>(R.id.nowpassword_text).text.length)
            findViewById<EditText>(R.id.password_text).setSelection(findViewById<EditText>(R.id.password_text).text.length)
            findViewById<EditText>(R.id.conf_password_text).setSelection(findViewById<EditText>(R.id.conf_password_text).text.length)
        }

        // These listeners validate while the user types; valid() repeats the checks at submit
        // time, so both paths must stay in step.
        findViewById<EditText>(R.id.password_text).addTextChangedListener(FormParts.editTextChanger{
            validation.passwordCheck(findViewById(R.id.password_text),findViewById(R.id.password_err))
        })
        findViewById<EditText>(R.id.conf_password_text).addTextChangedListener(FormParts.editTextChanger{
            validation.passwordCheck(findViewById(R.id.conf_password_text),findViewById(R.id.conf_password_err),true)
        })
    }


    // return: Boolean バリデーションのOK/NGを返す
    fun valid():Boolean{
        // 現在のパスワードが正しいか
        if(!findViewById<EditText>(R.id.nowpassword_text).text.toString().equals(auth.decode(this.getPreByteArray("password"),this.getPreByteArray("password_lvl")))){
            // The stored password is decoded from the "password" and "password_lvl" preference
            // pairs; the typed value must match it exactly, or the field is flagged and scrolled
            // into view.
            findViewById<EditText>(R.id.nowpassword_text).setBackgroundResource(R.drawable.textedit_err_radius)
            findViewById<TextView>(R.id.nowpassword_err).text = getString(R.string.err_pass_text)
            findViewById<TextView>(R.id.nowpassword_err).visibility = View.VISIBLE
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.nowpassword_label),findViewById<TextView>(R.id.nowpassword_label))
            return false
        }

        // Checks run in order and return at the first failure, so only one field is scrolled to
        // per attempt; the confirmation check passes a fourth true argument that the live listener
        // does not.
        if(!validation.passwordCheck(findViewById(R.id.password_text),findViewById(R.id.password_err))){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.password_label),findViewById<TextView>(R.id.password_label))
            return false
        }
        if(!validation.passwordCheck(findViewById(R.id.conf_password_text),findViewById(R.id.conf_password_err),true,true)){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.conf_password_label),findViewById<TextView>(R.id.conf_password_label))
            return false
        }

        return true
    }

    /**
     * パスワード再設定リクエストを送信
     */
    fun submit(v: View){
        // When valid() fails nothing is sent; the failing field already shows its error.
        if(valid()){
            val http = HttpRespository()
            val progress = ProgressDialogFragment()
            progress.show(this.getSupportFragmentManager(), "test")
            // On request failure the progress dialog is closed and errorDialog is shown.
            http.setErrorDialog({ progress.close() }, errorDialog)

            val callback = http.createCallBack({response:Response ->
                // The response content
                val data = response.body!!
                val string_data = data.string()
                // Only err_flg of the parsed ColmCollecter is read, and it is compared against
                // OK_RESPONSE.
                val mList = Gson().fromJson(string_data, ColmCollecter::class.java)
                // All view and preference work in the handler is wrapped in runOnUiThread so it
                // runs on the main thread.
                runOnUiThread(Runnable {
                    if(OK_RESPONSE.equals(mList.err_flg)){
                        // 正常:新しいパスワードで再ログインする
                        progress.close()
                        val auth = AuthRespository()
                        // The email comes from preferences, and the password is the new value
                        // still in the form, so the re-login uses the credentials the server now
                        // holds.
                        val email = auth.decode(getPreByteArray("email"),getPreByteArray("email_lvl"))
                        val password =  findViewById<EditText>(R.id.password_text).text.toString()
                        auth.login(email, password, getPreString("device_token")) { success_sess_token, user_id, success, terms ->
                            if (success) {
                                // Login success!

                                setPrefarence("sess_token", success_sess_token.toString())
                                // Each encoded value is stored next to auth.getLevel() under its
                                // "_lvl" key, because decode() needs that pair, as valid() does
                                // with "password" and "password_lvl".
                                setPrefarence("user_id", auth.encode(user_id.toString()))
                                setPrefarence("user_id_lvl", auth.getLevel())
                                setPrefarence("email", auth.encode(email))
                                setPrefarence("email_lvl", auth.getLevel())
                                setPrefarence("password", auth.encode(password))
                                setPrefarence("password_lvl", auth.getLevel())
                                setPrefarence("Login", true)
                                setPrefarence("Logined", true)
                                intenter(PassWordDoActivity::class.java)
                            } else {
                                // The server already has the new password: keep it for the next login.
                                setPrefarence("password", auth.encode(password))
                                setPrefarence("password_lvl", auth.getLevel())
                                errorDialog()
                            }
                            progress.close()
                        }
                    }else{
                        //　エラー：項目エラーを表示したりする
                        // 想定(email/passwordの不正)
                        findViewById<EditText>(R.id.password_text).visibility = View.VISIBLE
                        validation.setError(findViewById(R.id.password_text),findViewById(R.id.password_err),"パスワードが不正です")
                    }
                    progress.close()
                })
            })
            // リクエストするUrlを取得してリクエスト開始
            val params = getMyJson()
            params.put("now_passwd", findViewById<EditText>(R.id.nowpassword_text).text.toString())

            params.put("passwd", findViewById<EditText>(R.id.password_text).text.toString())
            params.put("passwd_conf", findViewById<EditText>(R.id.conf_password_text).text.toString())

            val url = resources.getString(R.string.PASS_DO_URL)
            val paramText = Gson().toJson(params)
            // The callback is built before posting, so the response handler is in place when the
            // request starts.
            http.postJson(url,paramText,callback)
        }
    }
}
