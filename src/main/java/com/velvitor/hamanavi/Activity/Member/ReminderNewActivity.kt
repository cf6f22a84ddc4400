/*
 * Lets a user set a new password from a link that opens this screen, then signs them in with it.
 * onCreate reads two query parameters from the link, and tokenCheck posts them to
 * REMINDER_PASS_URL; the form is built only if the server accepts them. submit checks both
 * password fields, then posts the same two values with the new password to REMINDER_DO_URL. On
 * success it logs in through AuthRespository, stores the session and encoded credentials in
 * preferences, and opens ReminderDoActivity. Fields a and b carry the link values from tokenCheck
 * to submit, so submit depends on tokenCheck having run first.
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
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.AuthRespository
import com.velvitor.hamanavi.Respository.HttpRespository

class ReminderNewActivity : ParentActivity() {

    /**
     * Passed to footerListener once the layout is set. ReminderSubActivity uses the same value.
     */
    private val PAGE_CATEGORY = 3

    private val validation = Formvalidation()

    /**
     * Empty until tokenCheck fills them from the link's two parameters. submit sends them again
     * unchanged.
     */
    var a:String = ""
    var b:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chkLogin(true)

        val uri = intent.data
        // A link with no data, or a non-hierarchical URI, sends the user to MainActivity without
        // setting any layout.
        if (null != uri && uri.isHierarchical) {
            val uriString = intent.dataString

            if (null != uriString) {
                // The link's query string carries exactly two token parameters
                val q = uriString.split("?").last()
                // For example, "…/x?p=1&q=2" gives q "p=1&q=2" and list ["p=1","q=2"]. With no
                // "?", last() returns the whole string.
                val list = q.split("&")

                if(list.size != 2){
                    intenter(MainActivity::class.java)
                    return
                }
                // The layout and form are set up only inside the callback, after the server
                // returns OK_RESPONSE.
                tokenCheck(list){
                    setLayout(R.layout.commons_template, R.layout.content_reminder_new)
                    super.footerListener(PAGE_CATEGORY)
                    findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P15_title)

                    formSet()
                }

            }else{
                intenter(MainActivity::class.java)
            }
        }else{
            intenter(MainActivity::class.java)
        }
    }

    /**
     * Shows a progress dialog, posts both parameters, and parses the reply as ColmCollecter. On
     * the UI thread it runs onAccepted when err_flg equals OK_RESPONSE and opens MainActivity
     * otherwise, closing the dialog in both cases. The error dialog set through setErrorDialog
     * also closes it.
     */
    fun tokenCheck(tokens:List<String>,onAccepted : () ->Unit){
        val sending = HttpRespository()

        val dialog = ProgressDialogFragment()
        runOnUiThread {
            dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        }

        sending.setErrorDialog({
            dialog.close()
        },errorDialog)

        val callback = sending.createCallBack {
            val g = Gson()
            // Throws if the response has no body.
            val colmData = g.fromJson(it.body!!.string(), ColmCollecter::class.java)
            runOnUiThread {
                if (OK_RESPONSE == colmData.err_flg) {
                    onAccepted()
                }else{
                    intenter(MainActivity::class.java)
                }
                dialog.close()
            }
        }

        var param = defaultJson()
        // Kept in the fields so submit can send the same values.
        a = Utils.getParam(tokens[0])
        b = Utils.getParam(tokens[1])

        param.put("a",a)
        param.put("b",b)

        val url = resources.getString(R.string.REMINDER_PASS_URL)
        sending.postJson(url, Gson().toJson(param),callback)

    }

    fun Tops(v:View){
        // Goes to MainActivity whatever view is passed.
        intenter(MainActivity::class.java)
    }

    /**
     * The checkbox switches both password fields between visible and masked text together. Text
     * watchers re-run passwordCheck on every edit, and the confirmation field passes the extra
     * true flag.
     */
    fun formSet(){
        findViewById<CheckBox>(R.id.password_view).setOnClickListener {
            if((it as CheckBox).isChecked) {
                findViewById<EditText>(R.id.password_text).inputType = (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT)
                findViewById<EditText>(R.id.conf_password_text).inputType = (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT)
            } else {
                findViewById<EditText>(R.id.password_text).inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
                findViewById<EditText>(R.id.conf_password_text).inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
            }
            // Moves each field's cursor to the end of its text after the input type changes.
            findViewById<EditText>(R.id.password_text).setSelection(findViewById<EditText>(R.id.password_text).text.length)
            findViewById<EditText>(R.id.conf_password_text).setSelection(findViewById<EditText>(R.id.conf_password_text).text.length)
        }

        findViewById<EditText>(R.id.password_text).addTextChangedListener(FormParts.editTextChanger {
            validation.passwordCheck(findViewById(R.id.password_text),findViewById(R.id.password_err))
        })
        findViewById<EditText>(R.id.conf_password_text).addTextChangedListener(FormParts.editTextChanger {
            validation.passwordCheck(findViewById(R.id.conf_password_text),findViewById(R.id.conf_password_err),true)
        })
    }

    /**
     * Checks the password first and then the confirmation, which passes two true flags. On the
     * first failure it scrolls main_body to that field's label and returns false, so the second
     * field is not checked.
     */
    fun valid(): Boolean {

        if(!validation.passwordCheck(findViewById(R.id.password_text),findViewById(R.id.password_err))){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById(R.id.password_label), findViewById(R.id.password_label))
            return false
        }

        if(!validation.passwordCheck(findViewById(R.id.conf_password_text),findViewById(R.id.conf_password_err),true,true)){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById(R.id.conf_password_label), findViewById(R.id.conf_password_label))
            return false
        }


        return true
    }

    fun submit(v:View){
        // Nothing is sent unless both fields pass valid().
        if(valid()){
            val sending = HttpRespository()

            val dialog = ProgressDialogFragment()
            dialog.show(supportFragmentManager,"test")
            sending.setErrorDialog({
                dialog.close()
            },errorDialog)

            val callback = sending.createCallBack {
                val g = Gson()

                val colmData = g.fromJson(it.body!!.string(), ColmCollecter::class.java)

                runOnUiThread {

                    if (OK_RESPONSE == colmData.err_flg) {
                        dialog.close()
                        // Throws if an OK reply has no data.
                        val user = colmData.data!!

                        val authRepo = AuthRespository()

                        // If the key is missing, toString() on null yields the text "null", which
                        // is then used as the email.
                        val email: String = user["cust_email"].toString()
                        val password = findViewById<EditText>(R.id.password_text).text.toString()

                        // Session and encoded credentials are saved, and the next screen opened,
                        // only when success is true.
                        authRepo.login(email, password,getPreString("device_token")){
                            sessToken,userId,success,terms->
                            if (success) {
                                setPrefarence("sess_token", sessToken.toString())
                                // Each encoded value is stored with the level returned by getLevel
                                // right after that encode.
                                setPrefarence("user_id", authRepo.encode(userId.toString()))
                                setPrefarence("user_id_lvl", authRepo.getLevel())
                                setPrefarence("email", authRepo.encode(email))
                                setPrefarence("email_lvl", authRepo.getLevel())
                                setPrefarence("password", authRepo.encode(password))
                                setPrefarence("password_lvl", authRepo.getLevel())
                                setPrefarence("Login",  true)
                                setPrefarence("Logined",  true)

                                intenter(ReminderDoActivity::class.java)
                            }
                            dialog.close()
                        }

                    } else {
                        // A reply other than OK shows a fixed error message under the password
                        // field. The user stays on this screen.
                        findViewById<EditText>(R.id.password_text).setVisibility(View.VISIBLE)
                        validation.setError(findViewById<EditText>(R.id.password_text),findViewById<TextView>(R.id.password_err),"パスワードが不正です")
                    }
                    dialog.close()
                }
            }

            var param = defaultJson()

            // Sends the link values kept by tokenCheck with the typed password and confirmation.
            param.put("a",a)
            param.put("b",b)
            param.put("passwd",findViewById<EditText>(R.id.password_text).text.toString())
            param.put("passwd_conf",findViewById<EditText>(R.id.conf_password_text).text.toString())

            val url = resources.getString(R.string.REMINDER_DO_URL)
            sending.postJson(url, Gson().toJson(param),callback)
        }
    }
}
