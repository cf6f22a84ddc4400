/*
 * Shows and edits the signed-in member's profile, loading current values from the server and
 * sending edits on to a confirmation step. onCreate checks login, builds the form with
 * formSet(false) and then calls get_member, which posts to PROFILE_URL and fills the fields from
 * the reply. formSet attaches adapters, per-field validators, a postal-code lookup and the submit
 * button; the submit handler posts again and, on success, copies every field into "tmp_"
 * preferences before opening ProfileConfirmActivity. formSet(true) reads those same "tmp_" keys
 * back into the form. All validators share one Formvalidation instance, and network callbacks post
 * their view updates through runOnUiThread.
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
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Commons.FormParts
import com.velvitor.hamanavi.Commons.Formvalidation
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.AuthRespository
import com.velvitor.hamanavi.Respository.HttpRespository

import okhttp3.Response

/**
 * Holds no form data of its own; the widgets hold it between the load, the edits, and the submit
 * or the preference round-trip.
 */
class ProfileActivity : ParentActivity() {

    /**
     * Passed to footerListener in onCreate; nothing else in this class reads it.
     */
    private val PAGE_CATEGORY = 3
    /**
     * Set in onCreate before the login check and dereferenced with !! in the touch listener, so
     * that listener relies on onCreate having run.
     */
    private var inputMethodManager: InputMethodManager? = null
    /**
     * One instance serves every text watcher, every spinner listener and valid(), so state it
     * keeps, such as mail, carries over between those calls.
     */
    internal val validation = Formvalidation()
    /**
     * Starts false and becomes true only inside the name_sei_text watcher; each spinner listener
     * gets a lambda that reads its current value when called, not a copy taken when formSet ran.
     */
    private var init_spinner = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched before the login check, so it is set even when the activity finishes at once.
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // When chkLogin() returns true the activity finishes before any layout is set, so no
        // findViewById call in this class runs against a missing view.
        if(chkLogin()) {
            finish()
            return
        }
        // Must come before formSet and get_member, because both look up views from
        // content_profile.
        setLayout(R.layout.commons_template, R.layout.content_profile)
        super.footerListener(PAGE_CATEGORY)

        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P15_title)

        // False means the "tmp_" preferences are not read back, so the form starts from the
        // adapters' defaults until get_member's reply fills it.
        formSet(false)
        // Runs after formSet so the spinner adapters exist when the reply selects entries in them.
        get_member()
    }

    /**
     * Sends the same getMyJson() body to PROFILE_URL that the submit button sends, but without the
     * cust_email override, and shows a progress dialog until the reply is handled.
     */
    fun get_member() {
        val respository = HttpRespository()
        val fragment = ProgressDialogFragment()
        fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        // The first lambda closes this call's progress dialog and is handed to setErrorDialog
        // together with errorDialog.
        respository.setErrorDialog({
            fragment.close()
        }, errorDialog)

        // Parses the body once into ColmCollecter; response.body!! throws if the response has no
        // body.
        val callback = respository.createCallBack { response: Response ->
            val collecter = Gson().fromJson(response.body!!.string(), ColmCollecter::class.java)
            // Not logged in on the server: restart a few times, then log out
            if("0".equals(collecter.login) && !chkLogin()) {
                // The counter is kept in preferences so it survives the restart. Trace: replies
                // with login "0" take it 0→1, 1→2 and 2→3 with a restart each time; on the fourth
                // such reply 3 > 2, so it is reset to 0 and logout() runs.
                val retry_couner = getPreInt("retry_counter", 0)
                if(retry_couner > 2) {
                    setPrefarence("retry_counter", 0)
                    logout()
                } else {
                    setPrefarence("retry_counter", retry_couner + 1)
                    resterter(ProfileActivity::class.java)
                }
            }
            // The err_flg check runs whether or not the login branch above fired; only an
            // OK_RESPONSE reply fills the form.
            if(OK_RESPONSE.equals(collecter.err_flg)) {
                val data = collecter.data
                runOnUiThread {
                    // data!! throws if an OK reply carries no data map; the email value is written
                    // to both email and email_confirm so the confirmation field starts out
                    // matching.
                    findViewById<EditText>(R.id.email).setText(data!!["cust_email"])
                    findViewById<EditText>(R.id.email_confirm).setText(data["cust_email"])
                    findViewById<EditText>(R.id.city_text).setText(data["cust_town"])
                    findViewById<EditText>(R.id.name_sei_text).setText(data["cust_name"])
                    findViewById<EditText>(R.id.name_mei_text).setText(data["cust_name_mei"])
                    findViewById<EditText>(R.id.tel_text).setText(data["cust_telno"])
                    findViewById<EditText>(R.id.zipcode_text).setText(data["cust_zip"])
                    // Only the exact string "1" ticks the box; any other value, including a
                    // missing key, clears it.
                    if("1".equals(data["cust_dm"])) {
                        findViewById<CheckBox>(R.id.merumaga_view).isChecked = true
                    } else {
                        findViewById<CheckBox>(R.id.merumaga_view).isChecked = false
                    }
                    val birthday_spiner_y = findViewById<Spinner>(R.id.birthday_spiner_y)
                    // The year, month, day and prefecture values are matched against adapter
                    // entries by text; the "as String" casts throw if a key is missing.
                    FormParts.setAdpterSelection(birthday_spiner_y, data["year"] as String)
                    val birthday_spiner_m = findViewById<Spinner>(R.id.birthday_spiner_m)
                    FormParts.setAdpterSelection(birthday_spiner_m, data["month"] as String)
                    val birthday_spiner_d = findViewById<Spinner>(R.id.birthday_spiner_d)
                    FormParts.setAdpterSelection(birthday_spiner_d, data["day"] as String)
                    val pref_spiner = findViewById<Spinner>(R.id.pref_spiner)
                    FormParts.setAdpterSelection(pref_spiner, data["cust_pref"] as String)
                    val sex_spiner = findViewById<Spinner>(R.id.sex_spiner)
                    // The gender string is used directly as a list position, so "2" selects the
                    // third entry of R.array.sex; a non-numeric value throws
                    // NumberFormatException.
                    sex_spiner.setSelection(Integer.parseInt(data["cust_gender"] as String))

                    // Closed last, inside the UI block, so the dialog stays up until every field
                    // has been set.
                    fragment.close()
                }
            } else {
                // Closes the dialog on any reply whose err_flg is not OK_RESPONSE, without
                // changing the form.
                fragment.close()
            }
        }
        // Runs after the callback is built, so the callback is ready before the request goes out.
        respository.postJson(resources.getString(R.string.PROFILE_URL) , Gson().toJson(getMyJson()), callback)
    }

    /**
     * Wires up every widget in the form once; seter chooses whether the "tmp_" values saved by the
     * submit handler are loaded back in.
     */
    fun formSet(seter: Boolean) {

        val sexSpinner = findViewById<Spinner>(R.id.sex_spiner)
        // Adapters are set before any listener or stored value is applied, because
        // setAdpterSelection and setSelection work on positions inside these adapters.
        val sexAdapter = FormParts.sinpleSpinner(applicationContext, resources.getStringArray(R.array.sex))
        sexSpinner.adapter = sexAdapter

        val prefSpinner = findViewById<Spinner>(R.id.pref_spiner)
        val prefAdapter = FormParts.sinpleSpinner(applicationContext, resources.getStringArray(R.array.pref_list))
        prefSpinner.adapter = prefAdapter

        val birthdayYearSpinner = findViewById<Spinner>(R.id.birthday_spiner_y)
        val yearAdapter = FormParts.sinpleSpinner(applicationContext, Utils.spinnerYear())
        birthdayYearSpinner.adapter = yearAdapter

        // Preselects position 80 of the year list as the default; get_member's reply or the seter
        // branch can overwrite it later.
        findViewById<Spinner>(R.id.birthday_spiner_y).setSelection(80);

        val birthdayMonthSpinner = findViewById<Spinner>(R.id.birthday_spiner_m)
        val monthAdapter = FormParts.sinpleSpinner(applicationContext, Utils.spinnerMonth())
        birthdayMonthSpinner.adapter = monthAdapter

        val birthdayDaySpinner = findViewById<Spinner>(R.id.birthday_spiner_d)
        val dayAdapter = FormParts.sinpleSpinner(applicationContext, Utils.spinnerDay())
        birthdayDaySpinner.adapter = dayAdapter


        // Switches both password fields between visible and hidden text together, so they always
        // show the same way.
        findViewById<CheckBox>(R.id.password_view).setOnClickListener {
            if ((it as CheckBox).isChecked) {
                findViewById<EditText>(R.id.password_text).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                findViewById<EditText>(R.id.conf_password_text).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                findViewById<EditText>(R.id.password_text).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<EditText>(R.id.conf_password_text).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Changing inputType can move the cursor, so each field's cursor is put back at the
            // end of its text.
            findViewById<EditText>(R.id.password_text).setSelection(findViewById<EditText>(R.id.password_text).text.length)
            findViewById<EditText>(R.id.conf_password_text).setSelection(findViewById<EditText>(R.id.conf_password_text).text.length)
        }
        // Each watcher re-runs its field's check on every change and writes any message into the
        // matching "_err" view.
        findViewById<EditText>(R.id.name_sei_text).addTextChangedListener(FormParts.editTextChanger {
            val elem = findViewById<EditText>(R.id.name_sei_text)
            val errElem = findViewById<TextView>(R.id.name_sei_err)
            validation.nameCheck(elem, errElem)
            // This is the only place init_spinner becomes true, so spinner listeners see false
            // until the family-name field has changed at least once.
            init_spinner = true
        })
        findViewById<EditText>(R.id.name_mei_text).addTextChangedListener(FormParts.editTextChanger {
            val elem = findViewById<EditText>(R.id.name_mei_text)
            val errElem = findViewById<TextView>(R.id.name_mei_err)
            validation.nameCheck(elem, errElem)
        })

        findViewById<EditText>(R.id.password_text).addTextChangedListener(FormParts.editTextChanger {
            val elem = findViewById<EditText>(R.id.password_text)
            val errElem = findViewById<TextView>(R.id.password_err)
            validation.passwordCheck2(elem, errElem)
        })
        findViewById<EditText>(R.id.conf_password_text).addTextChangedListener(FormParts.editTextChanger {
            val elem = findViewById<EditText>(R.id.conf_password_text)
            val errElem = findViewById<TextView>(R.id.conf_password_err)
            validation.passwordCheck2(elem, errElem, true)
        })
        findViewById<EditText>(R.id.email).addTextChangedListener(FormParts.editTextChanger {
            val elem = findViewById<EditText>(R.id.email)
            val errElem = findViewById<TextView>(R.id.email_err)
            validation.emailCheck(elem, errElem)
        })
        findViewById<EditText>(R.id.email_confirm).addTextChangedListener(FormParts.editTextChanger {
            // Copies the current email into validation.mail before each confirmation check; the
            // check with the true flag uses that stored value.
            validation.mail = findViewById<EditText>(R.id.email).text.toString()
            val elem = findViewById<EditText>(R.id.email_confirm)
            val errElem = findViewById<TextView>(R.id.email_confirm_err)
            validation.emailCheck(elem, errElem, true)
        })
        // The second lambda gives spinerSelectedItem the current init_spinner value on each call;
        // the year, month and day listeners all write into the same birth_spiner_err view.
        findViewById<Spinner>(R.id.sex_spiner).onItemSelectedListener = FormParts.spinerSelectedItem({
            val sex = findViewById<Spinner>(R.id.sex_spiner)
            val errElem = findViewById<TextView>(R.id.sex_spiner_err)
            validation.spinerChecker(sex, errElem)
        }, { init_spinner })
        findViewById<Spinner>(R.id.birthday_spiner_y).onItemSelectedListener = FormParts.spinerSelectedItem({
            val year = findViewById<Spinner>(R.id.birthday_spiner_y)
            val errElem = findViewById<TextView>(R.id.birth_spiner_err)
            validation.spinerChecker(year, errElem)
        }, { init_spinner })

        findViewById<Spinner>(R.id.birthday_spiner_m).onItemSelectedListener = FormParts.spinerSelectedItem({
            val mon = findViewById<Spinner>(R.id.birthday_spiner_m)
            val errElem = findViewById<TextView>(R.id.birth_spiner_err)
            validation.spinerChecker(mon, errElem)
        }, { init_spinner })

        findViewById<Spinner>(R.id.birthday_spiner_d).onItemSelectedListener = FormParts.spinerSelectedItem({
            val day = findViewById<Spinner>(R.id.birthday_spiner_d)
            val errElem = findViewById<TextView>(R.id.birth_spiner_err)
            validation.spinerChecker(day, errElem)
        }, { init_spinner })

        findViewById<Spinner>(R.id.pref_spiner).onItemSelectedListener = FormParts.spinerSelectedItem({
            val pref = findViewById<Spinner>(R.id.pref_spiner)
            val errElem = findViewById<TextView>(R.id.pref_err)
            validation.spinerChecker(pref, errElem)
        }, { init_spinner })
        findViewById<EditText>(R.id.zipcode_text).addTextChangedListener(FormParts.editTextChanger {
            val zipcode = findViewById<EditText>(R.id.zipcode_text)
            val errElem = findViewById<TextView>(R.id.zipcode_err)
            validation.zipcodeCheck(zipcode, errElem)
        })
        findViewById<EditText>(R.id.city_text).addTextChangedListener(FormParts.editTextChanger {
            val city = findViewById<EditText>(R.id.city_text)
            val errElem = findViewById<TextView>(R.id.city_err)
            validation.addressCheck(city, errElem)
        })
        // Fills the prefecture and city from the postal code, but only after zipcodeCheck accepts
        // the field.
        findViewById<TextView>(R.id.zipcode_btn).setOnClickListener {
            val zipcodeElem = findViewById<EditText>(R.id.zipcode_text)
            val errElem = findViewById<TextView>(R.id.zipcode_err)
            // Comparing with true means only an explicit true result sends the lookup.
            if(true == validation.zipcodeCheck(zipcodeElem, errElem)) {
                val respository = HttpRespository()
                // The error lambda is empty, since this lookup shows no progress dialog that would
                // need closing.
                respository.setErrorDialog({}, errorDialog)
                // Splits the plain-text body on "|"; a non-empty first part needs at least three
                // parts, or result[1] or result[2] throws.
                val callback = respository.createCallBack { response ->
                    // Response format: prefecture|city|town
                    val result = response.body!!.string().split("|")
                    runOnUiThread {
                        // An empty first part leaves the prefecture and city untouched, so a code
                        // with no match changes nothing.
                        if (!"".equals(result[0])) {
                            val pref = findViewById<Spinner>(R.id.pref_spiner)
                            FormParts.setAdpterSelection(pref, result[0])
                            // The second and third parts are joined with no separator: a reply
                            // "A|B|C" selects "A" in the prefecture spinner and sets the city text
                            // to "BC".
                            val address = result[1] + result[2]
                            val address_elem = findViewById<EditText>(R.id.city_text)
                            address_elem.setText(address)
                        }
                    }
                }
                val zipcode = zipcodeElem.text
                // Splits the code at fixed offsets, so it needs at least seven characters:
                // "1234567" gives zip1=123&zip2=4567.
                val url = resources.getString(R.string.GETADDRESS_URL) + "?zip1=" + zipcode.subSequence(0, 3).toString() + "&zip2=" + zipcode.subSequence(3, 7).toString()
                respository.get(url, callback)
            }
        }
        // Sends nothing unless valid() passes; the progress dialog is shown only after that.
        findViewById<TextView>(R.id.next_btn).setOnClickListener {
            if(valid()) {
                val respository = HttpRespository()
                val fragment = ProgressDialogFragment()
                fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)
                respository.setErrorDialog({
                    fragment.close()
                }, errorDialog)
                // err_flg has three outcomes: OK saves the form and moves on, NG marks the email
                // as a duplicate, and any other value is shown under the email field as text.
                val callback = respository.createCallBack { response ->
                    val j_param = Gson()
                    val collecter = j_param.fromJson(response.body!!.string(), ColmCollecter::class.java)
                    // The dialog is closed first on each branch, so it never stays up after the
                    // reply is handled.
                    if(OK_RESPONSE.equals(collecter.err_flg)) {
                        fragment.close()
                        // These "tmp_" keys are the same ones the seter branch of formSet reads
                        // back, so the two must stay in step.
                        setPrefarence("tmp_name_sei", findViewById<EditText>(R.id.name_sei_text).text)
                        setPrefarence("tmp_name_mei", findViewById<EditText>(R.id.name_mei_text).text)
                        setPrefarence("tmp_email", findViewById<EditText>(R.id.email).text)
                        val auth = AuthRespository()
                        // The password is stored only in encoded form, along with the level that
                        // AuthRespository reports afterwards.
                        setPrefarence("tmp_password", auth.encode(findViewById<EditText>(R.id.password_text).text.toString()))
                        setPrefarence("tmp_password_lvl", auth.getLevel())
                        // Both the tmp_sex and tmp_sex_value keys receive the spinner's selected
                        // item.
                        setPrefarence("tmp_sex", findViewById<Spinner>(R.id.sex_spiner).selectedItem)
                        setPrefarence("tmp_sex_value", findViewById<Spinner>(R.id.sex_spiner).selectedItem)
                        setPrefarence("tmp_birthday_y", findViewById<Spinner>(R.id.birthday_spiner_y).selectedItem)
                        setPrefarence("tmp_birthday_m", findViewById<Spinner>(R.id.birthday_spiner_m).selectedItem)
                        setPrefarence("tmp_birthday_d", findViewById<Spinner>(R.id.birthday_spiner_d).selectedItem)
                        setPrefarence("tmp_pref", findViewById<Spinner>(R.id.pref_spiner).selectedItem)
                        setPrefarence("tmp_zipcode", findViewById<EditText>(R.id.zipcode_text).text)
                        setPrefarence("tmp_city", findViewById<EditText>(R.id.city_text).text)
                        setPrefarence("tmp_tel", findViewById<EditText>(R.id.tel_text).text)
                        setPrefarence("tmp_merumaga", findViewById<CheckBox>(R.id.merumaga_view).isChecked)
                        intenter(ProfileConfirmActivity::class.java)
                    } else if(NG_RESPONSE.equals(collecter.err_flg)) {
                        fragment.close()
                        val email = findViewById<EditText>(R.id.email)
                        val errElem = findViewById<TextView>(R.id.email_err)
                        // setError runs inside runOnUiThread because this callback does not run on
                        // the UI thread.
                        runOnUiThread { validation.setError(email, errElem, "メールアドレスが重複しています") }
                    } else {
                        // For any other err_flg the flag's own text becomes the error message
                        // under the email field.
                        fragment.close()
                        val email = findViewById<EditText>(R.id.email)
                        val errElem = findViewById<TextView>(R.id.email_err)
                        runOnUiThread { validation.setError(email, errElem, collecter.err_flg.toString()) }
                    }
                }

                // Starts from the same getMyJson() body as get_member and adds the email currently
                // typed into the form.
                val formset = getMyJson()
                formset["cust_email"] = findViewById<EditText>(R.id.email).text.toString()
                respository.postJson(resources.getString(R.string.PROFILE_URL) , Gson().toJson(formset), callback)
            }
        }
        // A touch on the content area hides the soft keyboard and moves focus to the_boss, taking
        // focus away from the text field.
        findViewById<ConstraintLayout>(R.id.content_member).setOnTouchListener { view, motionEvent ->
            inputMethodManager!!.hideSoftInputFromWindow(findViewById<ConstraintLayout>(R.id.the_boss).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            findViewById<ConstraintLayout>(R.id.the_boss).requestFocus()
            // Returning false leaves the touch unconsumed, so the views beneath still receive it.
            false
        }

        // Restores the fields saved by the submit handler; the two password fields and
        // email_confirm are not saved, so they are not restored.
        if (seter) {
            // setText here fires the same text watchers registered above, so each restored field
            // is validated again.
            findViewById<EditText>(R.id.name_sei_text).setText(getPreString("tmp_name_sei"))
            findViewById<EditText>(R.id.name_mei_text).setText(getPreString("tmp_name_mei"))
            FormParts.setAdpterSelection(sexSpinner, getPreString("tmp_sex"))
            FormParts.setAdpterSelection(birthdayYearSpinner, getPreString("tmp_birthday_y"))
            FormParts.setAdpterSelection(birthdayMonthSpinner, getPreString("tmp_birthday_m"))
            FormParts.setAdpterSelection(birthdayDaySpinner, getPreString("tmp_birthday_d"))
            FormParts.setAdpterSelection(prefSpinner, getPreString("tmp_pref"))
            findViewById<EditText>(R.id.zipcode_text).setText(getPreString("tmp_zipcode"))
            findViewById<EditText>(R.id.city_text).setText(getPreString("tmp_city"))
            findViewById<EditText>(R.id.tel_text).setText(getPreString("tmp_tel"))
            findViewById<EditText>(R.id.email).setText(getPreString("tmp_email"))
            findViewById<CheckBox>(R.id.merumaga_view).isChecked = getPreBoolean("tmp_merumaga")
        }
    }
    /**
     * Checks the fields in on-screen order and stops at the first failure, scrolling main_body to
     * that field's label or input and returning false; later fields are not checked on that pass.
     */
    fun valid() : Boolean {
        // The family-name check runs first; on failure main_body scrolls to name_label1.
        if(!validation.nameCheck(findViewById<EditText>(R.id.name_sei_text), findViewById<TextView>(R.id.name_sei_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.name_label1), findViewById<TextView>(R.id.name_label1))
            return false
        }
        // The confirmation check compares against validation.mail, which is set only by the
        // email_confirm watcher.
        if (!validation.emailCheck(findViewById<EditText>(R.id.email), findViewById<TextView>(R.id.email_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<EditText>(R.id.email), findViewById<EditText>(R.id.email))
            return false
        } else if (!validation.emailCheck(findViewById<EditText>(R.id.email_confirm), findViewById<TextView>(R.id.email_confirm_err), true)) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<EditText>(R.id.email_confirm), findViewById<EditText>(R.id.email_confirm))
            return false
        }
        if(!validation.nameCheck(findViewById<EditText>(R.id.name_mei_text), findViewById<TextView>(R.id.name_mei_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.name_label2), findViewById<TextView>(R.id.name_label2))
            return false
        }
        if(!validation.passwordCheck2(findViewById<EditText>(R.id.password_text), findViewById<TextView>(R.id.password_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.password_label), findViewById<TextView>(R.id.password_label))
            return false
        }
        if(!validation.passwordCheck2(findViewById<EditText>(R.id.conf_password_text), findViewById<TextView>(R.id.conf_password_err), true)) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.conf_password_label), findViewById<TextView>(R.id.conf_password_label))
            return false
        }
        // spinerChecker is called here with no init_spinner gate, so a spinner that has not been
        // touched is still checked on submit.
        if(!validation.spinerChecker(findViewById<Spinner>(R.id.sex_spiner), findViewById<TextView>(R.id.sex_spiner_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.sex_label), findViewById<TextView>(R.id.sex_label))
            return false
        }
        // The year, month and day share the birthday label and one error view, so only the first
        // failing part of the date is reported.
        if(!validation.spinerChecker(findViewById<Spinner>(R.id.birthday_spiner_y), findViewById<TextView>(R.id.birth_spiner_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.birthday_label), findViewById<TextView>(R.id.birthday_label))
            return false
        } else if(!validation.spinerChecker(findViewById<Spinner>(R.id.birthday_spiner_m), findViewById<TextView>(R.id.birth_spiner_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.birthday_label), findViewById<TextView>(R.id.birthday_label))
            return false
        } else if(!validation.spinerChecker(findViewById<Spinner>(R.id.birthday_spiner_d), findViewById<TextView>(R.id.birth_spiner_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.birthday_label), findViewById<TextView>(R.id.birthday_label))
            return false
        }
        if(!validation.spinerChecker(findViewById<Spinner>(R.id.pref_spiner), findViewById<TextView>(R.id.pref_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.pref_label), findViewById<TextView>(R.id.pref_label))
            return false
        }
        // The same zipcodeCheck used by the lookup button decides here whether the form can be
        // sent.
        if(!validation.zipcodeCheck(findViewById<EditText>(R.id.zipcode_text), findViewById<TextView>(R.id.zipcode_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.zipcode_label), findViewById<TextView>(R.id.zipcode_label))
            return false
        }
        // The city check is the last one; tel_text and the mail-magazine checkbox are never
        // validated.
        if(!validation.addressCheck(findViewById<EditText>(R.id.city_text), findViewById<TextView>(R.id.city_err))) {
            findViewById<ScrollView>(R.id.main_body).requestChildFocus(findViewById<TextView>(R.id.city_label), findViewById<TextView>(R.id.city_label))
            return false
        }
        // Reached only when every check above has passed.
        return true
    }
}
