/*
 * Runs a member registration form that starts in one of three ways: a hierarchical launch URI
 * whose last path segment is sent as a token to fetch the member's id and email, a "back" extra
 * that refills the form from saved values, or otherwise a move to MainActivity. formSet fills the
 * spinners, attaches the live validators, the password visibility toggle, the postal-code address
 * lookup and the next button. valid re-runs the same Formvalidation checks in screen order and
 * stops at the first failure. Form values travel through preferences under "tmp_" keys, which the
 * next button writes before opening MemberConfirmActivity and formSet reads back when restoring.
 */
package com.velvitor.hamanavi.Activity.Member

import android.os.Bundle
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Commons.FormParts
import com.velvitor.hamanavi.Commons.Formvalidation
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.HowtoFragment
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.AuthRespository
import com.velvitor.hamanavi.Respository.HttpRespository

class MemberActivity : ParentActivity() {

    /**
     * Starts false and is set true only by the surname text watcher; it is never reset. Each
     * spinner listener reads it through its second lambda.
     */
    private var init_spinner = false  //スピナーがレイアウトによる初期設定かを判別

    private var inputMethodManager : InputMethodManager? = null

    private val PAGE_CATEGORY = 3 //page TAG 遷移用

    /**
     * A single Formvalidation instance serves both the live listeners and valid(), so typing and
     * pressing next apply the same checks to the same error views.
     */
    private val validation = Formvalidation()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be assigned before formSet runs, because the touch listener there dereferences it
        // with !!.
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Only the "back" branch sets this; formSet receives it as seter and refills the fields
        // only when it is true.
        var backFlg = false  //戻ってきた時の判別

        // Branches are tried in order, so a hierarchical URI wins even if a "back" extra is also
        // present. The else branch starts MainActivity but does not return, so the rest of
        // onCreate still builds this screen.
        when{
            //URLの末尾をトークンとして会員情報を取得
            (intent.data?.isHierarchical == true) -> {
                // For a URI ending in ".../abc123" the token is "abc123"; a URI ending in "/"
                // splits into a last segment of "", and that empty string is still passed on.
                intent.dataString?.split("/")?.last()?.let{
                    member_hash(it)
                }
            }
            //戻ってきた時は入力値を復元する
            intent.getBooleanExtra("back",false) == true -> {
                backFlg = true
            }
            else -> this.intenter(MainActivity::class.java)
        }

        chkLogin(true)

        // The layout must be in place before any findViewById call below, including those inside
        // formSet.
        setLayout(R.layout.commons_template,R.layout.content_member)

        // PAGE_CATEGORY (3) is the page number passed to the shared footer setup.
        super.footerListener(PAGE_CATEGORY)

        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P3_title)

        //戻ってきた時のFLGを渡す
        formSet(backFlg)

        //help表示用タッチリスナー設定
        findViewById<ConstraintLayout>(R.id.favorite_help).setOnClickListener {
            // Tapping the help area opens the how-to dialog under the shared TEMP_DAIALOG_TAG tag.
            val dialog = HowtoFragment()
            dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        }

    }

    /**
     * 引数tokenを返して会員情報を取得
     */
    fun member_hash(token:String){
        // Posts the token as JSON to MEMBER_TOKEN_URL behind a progress dialog. On an OK err_flg
        // it stores the customer id, email and token under tmp_ keys and shows the email; on any
        // other flag it closes the progress dialog and shows the error dialog.
        val respository = HttpRespository()

        val progress = ProgressDialogFragment() //progress表示
        progress.show(supportFragmentManager,"test")
        // The first lambda lets HttpRespository's error handling close the progress dialog before
        // errorDialog is shown.
        respository.setErrorDialog({ progress.close() },errorDialog)

        val  callback = respository.createCallBack {
            val gson = Gson()
            // The body is read once as a string. Gson then maps it onto ColmCollecter. data!! and
            // the "as String" casts below throw if data is absent or cust_id or cust_email is not
            // a string.
            val collect: ColmCollecter = gson.fromJson(it.body!!.string(), ColmCollecter::class.java)
            if(OK_RESPONSE == collect.err_flg){
                val data = collect.data
                // Preference writes and the email view update are posted together with
                // runOnUiThread, and the progress dialog is closed there too.
                runOnUiThread {
                    //cust_id ,email , token
                    setPrefarence("tmp_cust_id",data!!["cust_id"] as String)
                    setPrefarence("tmp_email",data["cust_email"] as String)
                    findViewById<TextView>(R.id.email).text = data["cust_email"]
                    setPrefarence("tmp_token",token)
                    progress.close()
                }
            } else {
                progress.close()
                errorDialog()
            }
        }

        // The token is added to the map from getMyJson, and Gson serializes the result as the
        // request body.
        val myJson = getMyJson()
        myJson.put("token", token)

        respository.postJson(resources.getString(R.string.MEMBER_TOKEN_URL),Gson().toJson(myJson),callback)
    }

    /**
     * フォームの動作設定
     */
    fun formSet(seter:Boolean){
            // The adapters are set before any listener is attached, and before the restore block
            // at the end that selects saved values in these same adapters.
            findViewById<Spinner>(R.id.sex_spiner).adapter = FormParts.sinpleSpinner(applicationContext,resources.getStringArray(R.array.sex))
            findViewById<Spinner>(R.id.pref_spiner).adapter = FormParts.sinpleSpinner(applicationContext,resources.getStringArray(R.array.pref_list))
            findViewById<Spinner>(R.id.birthday_spiner_y).adapter = FormParts.sinpleSpinner(applicationContext, Utils.spinnerYear())
            // Index 80 is a position in the list from Utils.spinnerYear(); if that list changes
            // length or order, a different year becomes the default.
            findViewById<Spinner>(R.id.birthday_spiner_y).setSelection(80)  //年の初期表示位置
            findViewById<Spinner>(R.id.birthday_spiner_m).adapter = FormParts.sinpleSpinner(applicationContext, Utils.spinnerMonth())
            findViewById<Spinner>(R.id.birthday_spiner_d).adapter = FormParts.sinpleSpinner(applicationContext, Utils.spinnerDay())

        // Switches both password fields between visible and masked input together, so the
        // confirmation field always matches the main one.
        findViewById<CheckBox>(R.id.password_view).setOnClickListener {
            when((it as CheckBox).isChecked){
                true -> {
                    findViewById<EditText>(R.id.password_text).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<EditText>(R.id.conf_password_text).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                else -> {
                    findViewById<EditText>(R.id.password_text).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<EditText>(R.id.conf_password_text).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }
            // After inputType changes, the cursor of each field is put back at the end of its
            // current text.
            findViewById<EditText>(R.id.password_text).setSelection(findViewById<EditText>(R.id.password_text).text.length)
            findViewById<EditText>(R.id.conf_password_text).setSelection(findViewById<EditText>(R.id.conf_password_text).text.length)
        }

        // Besides checking the surname, any edit here flips init_spinner to true, which every
        // spinner listener then sees.
        findViewById<EditText>(R.id.name_sei_text).addTextChangedListener(FormParts.editTextChanger {
            validation.nameCheck(findViewById(R.id.name_sei_text),findViewById(R.id.name_sei_err))
            init_spinner = true //入力があった場合スピナーのエラーチェックを開始
        })

        findViewById<EditText>(R.id.name_mei_text).addTextChangedListener(FormParts.editTextChanger {
            validation.nameCheck(findViewById(R.id.name_mei_text),findViewById(R.id.name_mei_err))
        })

        findViewById<EditText>(R.id.password_text).addTextChangedListener(FormParts.editTextChanger {
            validation.passwordCheck(findViewById(R.id.password_text),findViewById(R.id.password_err))
        })

        findViewById<EditText>(R.id.conf_password_text).addTextChangedListener(FormParts.editTextChanger {
            // The confirmation field uses the same password check with an extra true argument, the
            // same call valid() makes for this field.
            validation.passwordCheck(findViewById(R.id.conf_password_text),findViewById(R.id.conf_password_err),true)
        })

        // In each spinner listener, the first lambda runs the check and the second supplies the
        // current init_spinner value to FormParts.spinerSelectedItem.
        findViewById<Spinner>(R.id.sex_spiner).onItemSelectedListener = FormParts.spinerSelectedItem({
            validation.spinerChecker(findViewById(R.id.sex_spiner),findViewById(R.id.sex_spiner_err))
        },{
            init_spinner
        })

        // The year, month and day spinners all write to birth_spiner_err, so whichever check ran
        // last sets that view's state.
        findViewById<Spinner>(R.id.birthday_spiner_y).onItemSelectedListener = FormParts.spinerSelectedItem({
            validation.spinerChecker(findViewById(R.id.birthday_spiner_y),findViewById(R.id.birth_spiner_err))
        },{
            init_spinner
        })

        findViewById<Spinner>(R.id.birthday_spiner_m).onItemSelectedListener = FormParts.spinerSelectedItem({
            validation.spinerChecker(findViewById(R.id.birthday_spiner_m),findViewById(R.id.birth_spiner_err))
        },{
            init_spinner
        })

        findViewById<Spinner>(R.id.birthday_spiner_d).onItemSelectedListener = FormParts.spinerSelectedItem({
            validation.spinerChecker(findViewById(R.id.birthday_spiner_d),findViewById(R.id.birth_spiner_err))
        },{
            init_spinner
        })

        findViewById<Spinner>(R.id.pref_spiner).onItemSelectedListener = FormParts.spinerSelectedItem({
            validation.spinerChecker(findViewById(R.id.pref_spiner),findViewById(R.id.pref_err))
        },{
            init_spinner
        })

        findViewById<EditText>(R.id.zipcode_text).addTextChangedListener(FormParts.editTextChanger {
            validation.zipcodeCheck(findViewById(R.id.zipcode_text),findViewById(R.id.zipcode_err))
        })

        findViewById<EditText>(R.id.city_text).addTextChangedListener(FormParts.editTextChanger {
            validation.addressCheck(findViewById(R.id.city_text),findViewById(R.id.city_err))
        })

        // A lookup request is sent only when zipcodeCheck passes. Its subSequence(0,3) and
        // subSequence(3,7) calls read the first seven characters, so "1234567" becomes
        // zip1=123&zip2=4567.
        findViewById<TextView>(R.id.zipcode_btn).setOnClickListener {
            val zipcode = findViewById<EditText>(R.id.zipcode_text)
            val zip_err = findViewById<TextView>(R.id.zipcode_err)

            val zip_flg = validation.zipcodeCheck(zipcode,zip_err)

            if(zip_flg){ //エラーなし

            val respository = HttpRespository()
            // The empty lambda means an error here needs no extra cleanup before errorDialog,
            // since no progress dialog is shown.
            respository.setErrorDialog({},errorDialog)
            val callback = respository.createCallBack {
                // The response is split on "|". For "A|B|C" the prefecture spinner is matched to
                // "A" and the city field becomes "BC". An empty first part leaves both fields
                // untouched, and parts 1 and 2 are read only when part 0 is not empty.
                val address = it.body!!.string().split("|")
                runOnUiThread {
                    if("" != address[0]){
                        FormParts.setAdpterSelection(findViewById(R.id.pref_spiner), address[0])
                        findViewById<EditText>(R.id.city_text).setText(address[1]+address[2])
                    }
                }
             }

            respository.get(resources.getString(R.string.GETADDRESS_URL) + "?"+ "zip1=" + findViewById<EditText>(R.id.zipcode_text).text.subSequence(0,3)+"&zip2="+findViewById<EditText>(R.id.zipcode_text).text.subSequence(3,7),
                callback
                )
            }
        }

        // Nothing is saved unless valid() returns true. Spinner values are stored as their
        // selected items, so the restore branch in formSet must find the same strings in the
        // adapters.
        findViewById<TextView>(R.id.next_btn).setOnClickListener {

            if(valid()){
                //入力値を保存
                setPrefarence("tmp_name_sei",findViewById<EditText>(R.id.name_sei_text).text)
                setPrefarence("tmp_name_mei",findViewById<EditText>(R.id.name_mei_text).text)
                val auth = AuthRespository()
                // The password is stored only in the form returned by AuthRespository.encode.
                // getLevel is then read from the same instance right after encode.
                setPrefarence("tmp_password",auth.encode(findViewById<EditText>(R.id.password_text).text.toString()))
                setPrefarence("tmp_password_lvl",auth.getLevel())
                setPrefarence("tmp_sex",findViewById<Spinner>(R.id.sex_spiner).selectedItem)
                // tmp_sex and tmp_sex_value both receive the same selected item.
                setPrefarence("tmp_sex_value",findViewById<Spinner>(R.id.sex_spiner).selectedItem)
                setPrefarence("tmp_birthday_y",findViewById<Spinner>(R.id.birthday_spiner_y).selectedItem)
                setPrefarence("tmp_birthday_m",findViewById<Spinner>(R.id.birthday_spiner_m).selectedItem)
                setPrefarence("tmp_birthday_d",findViewById<Spinner>(R.id.birthday_spiner_d).selectedItem)
                setPrefarence("tmp_pref",findViewById<Spinner>(R.id.pref_spiner).selectedItem)
                setPrefarence("tmp_zipcode",findViewById<EditText>(R.id.zipcode_text).text)
                setPrefarence("tmp_city",findViewById<EditText>(R.id.city_text).text)
                setPrefarence("tmp_tel",findViewById<EditText>(R.id.tel_text).text)
                // This boolean is read back with getPreBoolean when restoring, so it replaces the
                // default checked state set below.
                setPrefarence("tmp_merumaga",findViewById<CheckBox>(R.id.merumaga_view).isChecked)
                this.intenter(MemberConfirmActivity::class.java)
            }
        }

        // A touch on the form background hides the keyboard and moves focus to the_boss, so the
        // focused field loses focus. Returning false leaves the touch unconsumed for other
        // handling.
        findViewById<ConstraintLayout>(R.id.content_member).setOnTouchListener { v, _ ->
            //キーボードを消して、指となるフィールドを指定しフォーカスから外す
            inputMethodManager!!.hideSoftInputFromWindow(findViewById<ConstraintLayout>(R.id.the_boss).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            findViewById<ConstraintLayout>(R.id.the_boss).requestFocus()
            false
        }

        //メルマガ初期値
        findViewById<CheckBox>(R.id.merumaga_view).isChecked = true

        //戻ってきた時だけ値に反映
        if(seter){
            // This runs after every listener is attached, so each setText fires its text watcher.
            // Restoring the surname therefore runs its check and sets init_spinner to true before
            // the spinner selections are restored.
            findViewById<EditText>(R.id.name_sei_text).setText(getPreString("tmp_name_sei"))
            findViewById<EditText>(R.id.name_mei_text).setText(getPreString("tmp_name_mei"))
            FormParts.setAdpterSelection(findViewById(R.id.sex_spiner), getPreString("tmp_sex"))
            FormParts.setAdpterSelection(findViewById(R.id.birthday_spiner_y), getPreString("tmp_birthday_y"))
            FormParts.setAdpterSelection(findViewById(R.id.birthday_spiner_m), getPreString("tmp_birthday_m"))
            FormParts.setAdpterSelection(findViewById(R.id.birthday_spiner_d), getPreString("tmp_birthday_d"))
            FormParts.setAdpterSelection(findViewById(R.id.pref_spiner), getPreString("tmp_pref"))
            findViewById<EditText>(R.id.zipcode_text).setText(getPreString("tmp_zipcode"))
            findViewById<EditText>(R.id.city_text).setText(getPreString("tmp_city"))
            findViewById<EditText>(R.id.tel_text).setText(getPreString("tmp_tel"))

            // The email view is refilled from tmp_email, the value member_hash saved on an earlier
            // visit.
            findViewById<TextView>(R.id.email).text = getPreString("tmp_email") //email表示
            findViewById<CheckBox>(R.id.merumaga_view).isChecked = getPreBoolean("tmp_merumaga")
        }

    }

    /**
     * Checks fields in screen order and stops at the first failure: surname, given name, password,
     * confirmation, sex, birth year, month and day, prefecture, postal code, city. The main_body
     * ScrollView is asked to bring the failing field's label into view, and the method returns
     * true only if every check passes. tel_text is saved but not checked here.
     */
    fun valid() : Boolean{
        val name_s = findViewById<EditText>(R.id.name_sei_text)
        val name_e = findViewById<TextView>(R.id.name_sei_err)
        val sei_flg = validation.nameCheck(name_s,name_e)
        if(!sei_flg){
            // Passing the label as both the child and the focused view makes the ScrollView scroll
            // it on screen.
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.name_label1),
                findViewById<TextView>(R.id.name_label1)
            )
            return false
        }

        val name_s2 = findViewById<EditText>(R.id.name_mei_text)
        val name_e2 = findViewById<TextView>(R.id.name_mei_err)
        val mei_flg = validation.nameCheck(name_s2,name_e2)
        if(!mei_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.name_label2),
                findViewById<TextView>(R.id.name_label2)
            )
            return false
        }

        val pass_s = findViewById<EditText>(R.id.password_text)
        val pass_e = findViewById<TextView>(R.id.password_err)
        val pass_flg = validation.passwordCheck(pass_s,pass_e)
        if(!pass_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.password_label),
                findViewById<TextView>(R.id.password_label)
            )
            return false
        }

        val cpass_s = findViewById<EditText>(R.id.conf_password_text)
        val cpass_e = findViewById<TextView>(R.id.conf_password_err)
        val cpass_flg = validation.passwordCheck(cpass_s,cpass_e,true)
        if(!cpass_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.conf_password_label),
                findViewById<TextView>(R.id.conf_password_label)
            )
            return false
        }

        val sex_s = findViewById<Spinner>(R.id.sex_spiner)
        val sex_e = findViewById<TextView>(R.id.sex_spiner_err)
        val sex_flg = validation.spinerChecker(sex_s,sex_e)
        if(!sex_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.sex_label),
                findViewById<TextView>(R.id.sex_label)
            )
            return false
        }

        val birth_sy = findViewById<Spinner>(R.id.birthday_spiner_y)
        val birth_sm = findViewById<Spinner>(R.id.birthday_spiner_m)
        val birth_sd = findViewById<Spinner>(R.id.birthday_spiner_d)
        val birth_e = findViewById<TextView>(R.id.birth_spiner_err)

        // The three birthday checks share one error view and one label, so a failure in any of
        // them scrolls to the same place.
        val birth_y_flg = validation.spinerChecker(birth_sy,birth_e)
        if(!birth_y_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.birthday_label),
                findViewById<TextView>(R.id.birthday_label)
            )
            return false
        }

        val birth_m_flg = validation.spinerChecker(birth_sm,birth_e)
        if(!birth_m_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.birthday_label),
                findViewById<TextView>(R.id.birthday_label)
            )
            return false
        }

        val birth_d_flg = validation.spinerChecker(birth_sd,birth_e)
        if(!birth_d_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.birthday_label),
                findViewById<TextView>(R.id.birthday_label)
            )
            return false
        }

        val pref_s = findViewById<Spinner>(R.id.pref_spiner)
        val pref_e = findViewById<TextView>(R.id.pref_err)
        val pref_flg = validation.spinerChecker(pref_s,pref_e)
        if(!pref_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.pref_label),
                findViewById<TextView>(R.id.pref_label)
            )
            return false
        }


        val zip_s = findViewById<EditText>(R.id.zipcode_text)
        val zip_e = findViewById<TextView>(R.id.zipcode_err)
        val zip_flg = validation.zipcodeCheck(zip_s,zip_e)
        if(!zip_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.zipcode_label),
                findViewById<TextView>(R.id.zipcode_label)
            )
            return false
        }

        val city_s = findViewById<EditText>(R.id.city_text)
        val city_e = findViewById<TextView>(R.id.city_err)
        val city_flg = validation.addressCheck(city_s,city_e)
        if(!city_flg){
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(
                findViewById<TextView>(R.id.city_label),
                findViewById<TextView>(R.id.city_label)
            )
            return false
        }

        // Reached only when all ten checks have passed, which lets the next button save the values
        // and move on.
        return true
    }

}
