/*
 * Shows the login form and signs the user in. onCreate checks the login state, builds the
 * template, wires the password-visibility checkbox and, for a user who has logged in before,
 * refills the email from its encoded preference. loginSubmit sends the typed email and password
 * plus the saved device token through AuthRespository.login. On success it stores the session
 * token, the encoded user id, email and password, each with its encoding level, along with the
 * login flags and terms; InitActivity.onPostResume later reads these to renew the session.
 */
package com.velvitor.hamanavi.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvitor.hamanavi.Activity.Member.ReminderActivity
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.AuthRespository

class LoginFormActivity : ParentActivity() {

    private val PAGE_CATEGORY = 3

    override fun Back(v: View) {
        Back()
    }

    /**
     * The hardware back key runs Back() and then still passes the event on to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Back()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the login check runs before any layout is set.
        super.chkLogin(true)
        super.onCreate(savedInstanceState)
        this.setLayout(R.layout.commons_no_logintemplate,R.layout.content_login)
        super.footerNoListener(PAGE_CATEGORY)
        this.findViewById<TextView>(R.id.page_title).text = this.resources.getString(R.string.P14_title)
        this.findViewById<TextView>(R.id.address_label).text = Html.fromHtml("<u>メールアプリが起動できない方、アドレスを直接入力されたい方はこちら</u>")
        // Toggling the checkbox swaps the field between visible and masked password input; the
        // selection is then reset to the text length so the cursor stays at the end of what was
        // typed.
        this.findViewById<CheckBox>(R.id.password_view).setOnClickListener({v: View? ->
            if ((v as CheckBox).isChecked) {
                this.findViewById<EditText>(R.id.password_text)
                    .inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                this.findViewById<EditText>(R.id.password_text)
                    .inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            findViewById<EditText>(R.id.password_text)
                .setSelection(findViewById<EditText>(R.id.password_text).text.length)
        })
        // LOGINED is set by loginSubmit, and InitActivity's failed renewal clears only LOGIN, so
        // the email is still refilled after such a logout; decoding needs the email_lvl saved with
        // it.
        if (this.getPreBoolean(this.LOGINED)) {
            val respository :AuthRespository = AuthRespository()
            this.findViewById<EditText>(R.id.email_text).setText(respository.decode(this.getPreByteArray(this.EMAIL),this.getPreByteArray("email_lvl")))
        }

        this.findViewById<ConstraintLayout>(R.id.mail_help).setOnClickListener {
            this.intenter(MailActivity::class.java)
        }

    }


    /**
     * メール投げるよ
     */
    fun sendMember(v: View) {
        val intent: Intent = Intent();
        intent.action = Intent.ACTION_SENDTO;
        // The mailto URI carries the sendto address, the fixed subject AOS and the send_body text,
        // and createChooser lets the user pick which app sends it.
        intent.data = Uri.parse("mailto:" + this.resources.getString(R.string.sendto) + "?subject=AOS&body=" + this.resources.getString(
            R.string.send_body))
        this.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * ログインボタンの挙動ね
     */
    fun loginSubmit(v: View) {
        val progAlert = ProgressDialogFragment()
        progAlert.show(this.supportFragmentManager, TEMP_DAIALOG_TAG)
        val respository : AuthRespository = AuthRespository()
        respository.login(
            this.findViewById<EditText>(R.id.email_text).text.toString(),
            this.findViewById<EditText>(R.id.password_text).text.toString(),
            this.getPreString("device_token"),
            { _token: String?, _userId: String?, _result: Boolean, _status: String? ->
                if (_result) {
                    this.setPrefarence(
                        "sess_token", _token.toString()
                    )
                    // Each encoded value is followed by getLevel() under a matching _lvl key, read
                    // right after its own encode call; decode needs both values to restore the
                    // text.
                    this.setPrefarence("user_id", respository.encode(_userId.toString()))
                    this.setPrefarence("user_id_lvl", respository.getLevel())
                    this.setPrefarence(
                        this.EMAIL, respository.encode(
                            findViewById<EditText>(R.id.email_text).text.toString()
                        )
                    )
                    this.setPrefarence("email_lvl", respository.getLevel())
                    this.setPrefarence(
                        "password", respository.encode(
                            findViewById<EditText>(R.id.password_text).text.toString()
                        )
                    )
                    this.setPrefarence("password_lvl", respository.getLevel())
                    this.setPrefarence(this.LOGIN, true)
                    this.setPrefarence(this.LOGINED, true)
                    // As in InitActivity, a null status stores the default R.integer.terms as
                    // text.
                    if (_status == null) {
                        this.setPrefarence("terms", resources.getInteger(R.integer.terms).toString())
                    } else {
                        this.setPrefarence("terms", _status)
                    }
                    this.msg(this, R.string.SYSTEM_LOGIN_SUCCESS_MESSAGE)
                    this.intenter(MainActivity::class.java)
                } else {
                    this.msg(this, R.string.SYSTEM_LOGIN_FAILED_MESSAGE)
                }
                // The dialog closes on both outcomes; on success this happens after MainActivity
                // has been requested.
                progAlert.close()
            }
        )
    }

    /**
     * リマインダー画面へ遷移
     */
    fun remindIntent(v: View){
        this.intenter(ReminderActivity::class.java)
    }
}
