/*
 * Validates form fields (a spinner, a postal code, a password, an email, a katakana name and an
 * address), marking each failed field with an error background and a message in its paired
 * TextView. A check that passes hides the message, restores the normal background and returns
 * true, so callers can combine the results to decide on submission. The shared pass and mail
 * fields link a primary check with its confirmation check. The two-argument password and email
 * calls store the first field's text, and later calls compare against it, so the primary field
 * must be checked first.
 */
package com.velvitor.hamanavi.Commons

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.velvitor.hamanavi.Myhamanavi
import com.velvitor.hamanavi.R
import java.util.regex.Pattern

class Formvalidation() {

    /**
     * Application context taken at construction and used only to read string and array resources.
     */
    private var context: Context
    var pass: String = ""
    var mail: String = ""

    init {
        this.context = Myhamanavi.getAppContext()
    }

    /**
     * 未入力チェック
     */
    fun reqiredCheck(str: String): Boolean {
        // Only the empty string fails; whitespace such as " " counts as filled in.
        return str != ""
    }

    /**
     * Fails when the selected item's text is empty or equals any entry of the no_selected_items
     * array, so a placeholder row counts as no selection.
     */
    fun spinerChecker(name: Spinner, message: TextView) : Boolean {
        val value = name.selectedItem.toString()
        var returnVal: Boolean
        returnVal = true
        if(!reqiredCheck(value)) {
            //未入力チェック
            name.setBackgroundResource(R.drawable.textedit_err_radius)
            message.setText(R.string.reqired_error)
            message.visibility = View.VISIBLE
            returnVal = false
        } else {
            val no_selected_items = context.resources.getStringArray(R.array.no_selected_items)
            for (no_selected_val in no_selected_items) {
                if (value == no_selected_val) {
                    name.setBackgroundResource(R.drawable.textedit_err_radius)
                    message.setText(R.string.reqired_error)
                    message.visibility = View.VISIBLE
                    returnVal = false
                    break
                }
            }
            // The UI is reset only when no placeholder matched, so a matched error stays visible.
            if(returnVal) {
                message.visibility = View.GONE
                name.setBackgroundResource(R.drawable.textedit_radius)
            }
        }
        return returnVal
    }

    /**
     * Checks run in order: not empty, exactly 7 characters, then parseable as an Int, and the
     * first failure decides the message. For example, "12345" gets "7" prefixed to length_error.
     */
    fun zipcodeCheck(name: EditText, message: TextView) : Boolean {
        val value = name.text.toString()
        var returnVal: Boolean
        returnVal = true
        if(!reqiredCheck(value)) {
            //未入力チェック
            name.setBackgroundResource(R.drawable.textedit_err_radius)
            message.setText(R.string.reqired_error)
            message.visibility = View.VISIBLE
            returnVal = false
        } else if(value.length != 7) {
            setError(name, message, "7" + context.getString(R.string.length_error) )
            returnVal = false
        } else if(!Utils.isNumber(value)) {
            setError(name, message, context.getString(R.string.number_error))
            returnVal = false
        } else {
            message.visibility = View.GONE
            name.setBackgroundResource(R.drawable.textedit_radius)
        }
        return returnVal
    }

    fun passwordCheck(name: EditText, message: TextView) : Boolean {
        // Overwrites pass with this field's text before the check. The three- and four-argument
        // overloads leave pass unchanged, so a confirmation is compared with it.
        pass = name.text.toString()
        return passwordCheck(name, message, false, true)
    }

    /**
     * Keeps reqired true; with conf true, the text is compared with pass as stored by an earlier
     * two-argument call.
     */
    fun passwordCheck(name: EditText, message: TextView, conf: Boolean) : Boolean {
        return passwordCheck(name, message, conf, true)
    }

    /**
     * Passes reqired false, so an empty field skips the format checks and passes unless conf
     * compares it with a non-empty pass.
     */
    fun passwordCheck2(name: EditText, message: TextView, conf: Boolean) : Boolean {
        return passwordCheck(name, message, conf, false)
    }

    fun passwordCheck2(name: EditText, message: TextView) : Boolean {
        pass = name.text.toString()
        return passwordCheck(name, message, false, false)
    }

    /**
     * Length is tested before content: 17 or more characters report the 16 maximum, fewer than 8
     * report the 8 minimum, then the character pattern runs, then passrule. "abcdefgh" passes
     * length and pattern but has no uppercase letter or digit, so it gets preg_rule_error.
     */
    fun passwordCheck(name: EditText, message: TextView, conf: Boolean, reqired: Boolean) : Boolean {
        val value = name.text.toString()
        var returnVal: Boolean
        returnVal = true
        if(reqired && !reqiredCheck(value)) {
            //未入力チェック
            name.setBackgroundResource(R.drawable.textedit_err_radius)
            message.setText(R.string.reqired_error)
            message.visibility = View.VISIBLE
            returnVal = false
        } else if( value.length > 0 ) {
            if( value.length > 16 ){
                //文字数チェック
                setError(name, message, "16" + context.getString(R.string.length_max_error) )
                returnVal = false
            } else if(value.length < 8) {
                //文字数チェック
                setError(name, message, "8" + context.getString(R.string.length_min_error) )
                returnVal = false
            } else if(!Pattern.matches( "^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$", value)) {
                //パスワード正規表現
                name.setBackgroundResource(R.drawable.textedit_err_radius)
                message.setText(R.string.preg_error)
                message.visibility = View.VISIBLE
                returnVal = false
            }  else if (passrule( value )) {
                //パスワードロジック
                name.setBackgroundResource(R.drawable.textedit_err_radius)
                message.setText(R.string.preg_rule_error)
                message.visibility = View.VISIBLE
                returnVal = false
            }
        }
        // The confirmation test runs only after the field itself passed, so a format message is
        // never replaced by the mismatch message.
        if(returnVal && conf && pass != value) {
            //パスワード確認
            name.setBackgroundResource(R.drawable.textedit_err_radius)
            message.setText(R.string.passconf_error)
            message.visibility = View.VISIBLE
            returnVal = false
        }
        if(returnVal) {
            message.visibility = View.GONE
            name.setBackgroundResource(R.drawable.textedit_radius)
        }

        return returnVal
    }

    /**
     * Used where the message is built at runtime, such as a limit number joined to a resource
     * string; other paths set a resource id directly.
     */
    fun setError(name: EditText, message: TextView, str: String) {
        name.setBackgroundResource(R.drawable.textedit_err_radius)
        message.text = str
        message.visibility = View.VISIBLE
    }

    /**
     * Returns true when the rule is broken: each replace leaves the string unchanged only if it
     * has no character of that class. "Abcdefg1" returns false, while "ABCDEFG1" lacks a lowercase
     * letter and returns true.
     */
    fun passrule(str: String) : Boolean {
        return if( str == str.replace(Regex("[a-z]"),  "**") ) true
            else if( str == str.replace(Regex("[A-Z]"),  "**") ) true
            else str == str.replace(Regex("[0-9]"),  "**")
    }

    fun addressCheck(name: EditText, message: TextView) : Boolean {
        var returnVal: Boolean
        val value = name.text.toString()
        returnVal = true
        if(!reqiredCheck(value)) {
            //未入力チェック
            name.setBackgroundResource(R.drawable.textedit_err_radius)
            message.setText(R.string.reqired_error)
            message.visibility = View.VISIBLE
            returnVal = false
        } else {
            message.visibility = View.GONE
            name.setBackgroundResource(R.drawable.textedit_radius)
        }
        return returnVal
    }
    /**
     * Stores the text in mail and then compares it with itself, so a non-empty primary field
     * always passes; call this before checking the confirmation field.
     */
    fun emailCheck(name: EditText, message: TextView) : Boolean {
        mail = name.text.toString()
        return emailCheck(name, message, false)
    }

    /**
     * conf is not read, so the comparison with mail always runs. An empty field returns true and
     * leaves the message and background untouched.
     */
    fun emailCheck(name: EditText, message: TextView, conf: Boolean) : Boolean {
        val value = name.text.toString()
        var returnVal: Boolean
        returnVal = true
        if( value.length == 0) {
        } else if(mail != value) {
            //メールアドレス確認
            name.setBackgroundResource(R.drawable.textedit_err_radius)
            message.setText(R.string.emailconf_error)
            message.visibility = View.VISIBLE
            returnVal = false
        }  else {
            message.visibility = View.GONE
            name.setBackgroundResource(R.drawable.textedit_radius)
        }
        return returnVal
    }

    /**
     * Requires a non-empty value of at most 16 characters made only of full-width katakana,
     * checked in that order.
     */
    fun nameCheck(name: EditText, message: TextView) : Boolean {
        var returnVal: Boolean
        val value = name.text.toString()
        returnVal = true
        if(!reqiredCheck(value)) {
            //未入力チェック
            name.setBackgroundResource(R.drawable.textedit_err_radius)
            message.setText(R.string.reqired_error)
            message.visibility = View.VISIBLE
            returnVal = false
        } else if( value.length > 16 ){
            //文字数チェック
            setError(name, message, "16" + context.getString(R.string.length_max_error) )
            returnVal = false
        } else if(!isFullKana(value)) {
            //全角カナチェック
            name.setBackgroundResource(R.drawable.textedit_err_radius)
            message.setText(R.string.kana_error)
            message.visibility = View.VISIBLE
            returnVal = false
        }  else {
            message.visibility = View.GONE
            name.setBackgroundResource(R.drawable.textedit_radius)
        }
        return returnVal
    }

    fun isFullKana(str: String) : Boolean {
        // Accepts katakana from ァ to ヶ plus the long mark ー. The * would also accept "", but
        // nameCheck rejects empty input first.
        return Pattern.matches("^[ァ-ヶー]*$", str)
    }
}
