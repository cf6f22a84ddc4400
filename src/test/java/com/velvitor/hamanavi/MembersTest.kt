/*
 * Exercises the member flows against the test backend: login, logout, mail registration, profile
 * edit, password change and reset, withdrawal, terms agreement, two dialogs, token renewal, stored
 * credential encoding and form checks. Each test drives real activities with AppTest's launch and
 * idle helpers, then checks both the screen and the backend's members store (byEmail, sessions,
 * registrations, outbox). Robolectric only records started Intents, so a test reads the Intent a
 * screen started and launches the next screen from it.
 */
package com.velvitor.hamanavi

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.velvitor.hamanavi.Activity.*
import com.velvitor.hamanavi.Activity.Member.*
import com.velvitor.hamanavi.Commons.FormParts
import com.velvitor.hamanavi.Commons.Formvalidation
import com.velvitor.hamanavi.Commons.SpinnerArrayAdapter
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.HoqtomailFragment
import com.velvitor.hamanavi.Dialog.TeamDialogFragment
import com.velvitor.hamanavi.Respository.AuthRespository
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.Backend
import stub.Members
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class MembersTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is the app's preferences file, named after the package. The login flag, session token,
     * encoded credentials and terms levels are read back from it.
     */
    private val prefs get() = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)
    /**
     * Looked up on each access, so after a withdrawal it is null.
     */
    private val taro get() = backend.members.byEmail["taro@example.com"]
    private val Activity.view: View get() = window.decorView

    private fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Waits, within AppTest's ten-second limit, until the view exists and is visible. findViewById
     * may return null before then, hence the safe call.
     */
    private fun Activity.shows(id: Int) = idleUntil { findViewById<View>(id)?.visibility == View.VISIBLE }
    /** The next screen [from] started, past Home's notification permission request. */
    private fun next(from: Activity): Intent = started(from).takeIf { it.component != null } ?: next(from)
    /**
     * Asserts the class name of the next screen started, after skipping Intents without a
     * component.
     */
    private fun opens(from: Activity, cls: Class<*>) = assertEquals(cls.name, next(from).component!!.className)
    /**
     * Waits until a toast with exactly that resource's text has been shown. ShadowToast keeps
     * shown toasts until reset(), which is why the test resets between attempts.
     */
    private fun toasted(id: Int) = idleUntil { ShadowToast.showedToast(app.getString(id)) }

    @Test
    fun login() {
        val home = launch(MainActivity::class.java).get()
        // Tapping the member tab while logged out opens the login form.
        home.click(R.id.tab_member_img)
        opens(home, LoginFormActivity::class.java)

        // A wrong password gives the failure toast.
        logIn("Wrong2024")
        toasted(R.string.SYSTEM_LOGIN_FAILED_MESSAGE)
        // So does one the server answers with an error page (a member record it cannot read).
        ShadowToast.reset()
        taro!!.cust_passwd = null
        logIn()
        toasted(R.string.SYSTEM_LOGIN_FAILED_MESSAGE)
        // A login that cannot reach the server fails as well.
        ShadowToast.reset()
        backend.stop()
        logIn()
        toasted(R.string.SYSTEM_LOGIN_FAILED_MESSAGE)
        // None of the three failed attempts set the Login flag.
        assertFalse(prefs.getBoolean("Login", false))

        backend = Backend.start(Backend.PORT)
        // logIn() returns the form activity, which opens MainActivity on success.
        opens(logIn(), MainActivity::class.java)
        toasted(R.string.SYSTEM_LOGIN_SUCCESS_MESSAGE)
        // The token the app stored maps to user 1001 in the backend's sessions.
        assertEquals("1001", backend.members.sessions[prefs.getString("sess_token", "")])
        // The terms level received at login is stored as a string.
        assertEquals("1", prefs.getString("terms", ""))
    }

    @Test
    fun logout() {
        // Waiting for the login form to start Home ensures the session is stored before the next
        // screen runs.
        started(logIn())
        val screen = launch(PassWordDoActivity::class.java).get()
        screen.logout(screen.view)
        toasted(R.string.SYSTEM_LOGOUT_MESSAGE)
        opens(screen, MainActivity::class.java)
        // Logout removes the login flag, session token and stored password, but the email stays.
        assertFalse(prefs.contains("Login") || prefs.contains("sess_token") || prefs.contains("password"))
        assertTrue(prefs.contains("email"))
    }

    @Test
    fun registrationMail() {
        val mail = launch(MailActivity::class.java).get()
        mail.type(R.id.reminder_adress to "taro@example.com")
        mail.click(R.id.reserve_btn)
        // An address already belonging to a member shows the field error and sends no mail.
        mail.shows(R.id.reminder_adress_err)

        mail.type(R.id.reminder_adress to "hana@example.com")
        mail.click(R.id.reserve_btn)
        opens(mail, MailDoActivity::class.java)
        assertEquals("hana@example.com", backend.members.outbox.last().to)
        // The mailed link uses the app's custom scheme, the same form MemberActivity is launched
        // with below.
        assertTrue(backend.members.outbox.last().link.startsWith("hamanavi://member/"))
    }

    @Test
    fun memberRegistration() {
        // A link the server no longer knows closes the progress and shows the error.
        launch(MemberActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("hamanavi://member/old"))).get().showsError()
        // Registers token abc for the address; the link's last segment names it, and removing it
        // below makes the server refuse.
        backend.members.registrations["abc"] = "hana@example.com"
        val form = launch(MemberActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("hamanavi://member/abc"))).get()
        // The form fills in the email the server returns for the link.
        idleUntil { form.text(R.id.email) == "hana@example.com" }
        form.type(R.id.name_sei_text to "ハマ", R.id.name_mei_text to "ハナコ", R.id.password_text to "Maguro2024",
            R.id.conf_password_text to "Maguro2024", R.id.zipcode_text to "4300946")
        // These are spinner positions, not values. The assertion below shows them as 女性 and 1990年.
        mapOf(R.id.sex_spiner to 2, R.id.birthday_spiner_y to 91, R.id.birthday_spiner_m to 3, R.id.birthday_spiner_d to 15)
            .forEach { (id, position) -> form.findViewById<Spinner>(id).setSelection(position) }
        // The zip lookup fills the city text and selects the prefecture spinner without blocking,
        // hence the wait.
        form.click(R.id.zipcode_btn)
        idleUntil { form.text(R.id.city_text) == "浜松市中区元城町" }
        assertEquals("静岡県", form.findViewById<Spinner>(R.id.pref_spiner).selectedItem)
        form.click(R.id.next_btn)
        // No preference value may contain the plain password once the form has moved on.
        assertFalse(prefs.all.values.any { "Maguro2024" in it.toString() })

        // The confirmation screen is launched with the Intent the form started, which carries the
        // entered values.
        val confirm = launch(MemberConfirmActivity::class.java, started(form)).get()
        // A registration the server refuses (its link used meanwhile) closes the progress and shows the error.
        backend.members.registrations.remove("abc")
        // Removing the registration first makes this commit fail on the server.
        confirm.commit(confirm.view)
        confirm.showsError()
        backend.members.registrations["abc"] = "hana@example.com"
        confirm.commit(confirm.view)
        // After two commits only one member exists for the address, with the values from the form.
        opens(confirm, MemberCompleteActivity::class.java)
        val hana = backend.members.byEmail["hana@example.com"]!!
        assertEquals(listOf("女性", "1990年", "静岡県", "Maguro2024"), listOf(hana.cust_gender, hana.birth_year, hana.cust_pref, hana.cust_passwd))
        // Completing registration also logs the new member in: the stored token maps to the new
        // user id.
        assertEquals(hana.user_id, backend.members.sessions[prefs.getString("sess_token", "")])
    }

    @Test
    fun profile() {
        val guest = launch(ProfileCompleteActivity::class.java).get()
        // Without a login, the profile-complete screen finishes itself and sends the user to the
        // login form.
        assertTrue(guest.isFinishing)
        opens(guest, LoginFormActivity::class.java)

        // A second member owning this address makes the duplicate-email check fire.
        backend.members.byEmail["hana@example.com"] = Members.Member().apply { user_id = "1002"; cust_email = "hana@example.com" }
        started(logIn())
        val form = launch(ProfileActivity::class.java).get()
        // Waits until the profile load has filled the form; the gender spinner showing 男性 signals
        // it.
        idleUntil { form.findViewById<Spinner>(R.id.sex_spiner).selectedItem == "男性" }
        form.type(R.id.email to "hana@example.com", R.id.email_confirm to "hana@example.com")
        form.click(R.id.next_btn)
        form.shows(R.id.email_err)
        assertEquals("メールアドレスが重複しています", form.text(R.id.email_err))
        // Waits for the progress dialog to close before the form is used again.
        idleUntil { form.supportFragmentManager.fragments.isEmpty() }

        // With the member's own address the email check passes, and the town is what changes.
        form.type(R.id.email to "taro@example.com", R.id.email_confirm to "taro@example.com", R.id.city_text to "浜松市中区鍛冶町1")
        form.click(R.id.next_btn)
        val confirm = launch(ProfileConfirmActivity::class.java, started(form)).get()
        // A save the server refuses (the session ended meanwhile) closes the progress and shows the error.
        val sessions = backend.members.sessions.toMap()
        backend.members.sessions.clear()
        confirm.commit(confirm.view)
        confirm.showsError()
        // Restoring the same sessions lets the retried commit succeed with the unchanged token.
        backend.members.sessions.putAll(sessions)
        confirm.commit(confirm.view)
        opens(confirm, ProfileCompleteActivity::class.java)
        // The town is saved and the password is left as it was.
        assertEquals(listOf("浜松市中区鍛冶町1", "Sushi2024"), listOf(taro!!.cust_town, taro!!.cust_passwd))
    }

    @Test
    fun passwordChange() {
        started(logIn())
        val form = launch(PassWordActivity::class.java).get()
        form.type(R.id.nowpassword_text to "Sushi2024", R.id.password_text to "Maguro2024", R.id.conf_password_text to "Maguro2024")
        form.submit(form.view)
        opens(form, PassWordDoActivity::class.java)
        assertEquals("Maguro2024", taro!!.cust_passwd)
        // The stored password is kept as encoded bytes plus a level. Decoding them with a fresh
        // AuthRespository must give back the new password.
        assertEquals("Maguro2024", AuthRespository().decode(form.getPreByteArray("password"), form.getPreByteArray("password_lvl")))
        // A change that cannot reach the server closes the progress and shows the error.
        form.type(R.id.nowpassword_text to "Maguro2024")
        // The current password was retyped as the changed one, so the submit passes the form's
        // checks. Stopping the server then makes only the request itself fail.
        backend.stop()
        form.submit(form.view)
        form.showsError()
    }

    @Test
    fun passwordReminder() {
        val ask = launch(ReminderActivity::class.java).get()
        ask.type(R.id.reminder_adress to "taro@example.com")
        ask.submit(ask.view)
        opens(ask, ReminderSubActivity::class.java)

        // The reset mail's link is opened in ReminderNewActivity as a VIEW Intent.
        val link = Uri.parse(backend.members.outbox.last().link)
        val form = launch(ReminderNewActivity::class.java, Intent(Intent.ACTION_VIEW, link)).get()
        form.shows(R.id.password_text)
        form.type(R.id.password_text to "Maguro2024", R.id.conf_password_text to "Maguro2024")
        form.submit(form.view)
        opens(form, ReminderDoActivity::class.java)
        assertEquals("Maguro2024", taro!!.cust_passwd)
        // A successful reset also leaves the member logged in.
        assertTrue(prefs.getBoolean("Login", false))
        // A reset that cannot reach the server closes the progress and shows the error.
        backend.stop()
        form.submit(form.view)
        form.showsError()
    }

    @Test
    fun withdrawal() {
        started(logIn())
        val exit = launch(ExitActivity::class.java).get()
        // A withdrawal the server refuses (its session is gone) keeps the member logged in.
        val sessions = backend.members.sessions.toMap()
        // With no sessions the server refuses the withdrawal, so no screen starts and the flag
        // stays.
        backend.members.sessions.clear()
        exit.submit(exit.view)
        exit.showsError()
        assertNull(shadowOf(exit).nextStartedActivity)
        assertTrue(prefs.getBoolean("Login", false))
        backend.members.sessions.putAll(sessions)
        exit.submit(exit.view)
        opens(exit, ExitComplateActivity::class.java)
        // The Login flag is removed asynchronously, so it is waited for; the member is then gone
        // from the backend.
        idleUntil { !prefs.contains("Login") }
        assertNull(taro)
    }

    @Test
    fun termsReAgreement() {
        started(logIn())
        // Raising the server's terms level above the stored 1 makes Home send the member to
        // PrivacyXActivity.
        backend.top.state.terms_agreement = "2"
        val toTerms = next(launch(MainActivity::class.java).get())
        assertEquals(PrivacyXActivity::class.java.name, toTerms.component!!.className)
        launch(PrivacyXActivity::class.java, toTerms)
        // The terms dialog appears once the activity has set up, so the test waits for its OK
        // button.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ok) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        // OK hands terms_agreement to setTermer, which stores it and sends it to the server.
        idleUntil { prefs.getString("terms", "") == "2" }
        assertEquals("2", taro!!.terms_agreement)

        val home = launch(MainActivity::class.java).get()
        idleUntil { home.findViewById<LinearLayout>(R.id.image_list).childCount == 2 }
        // With the stored terms now at the server's level, Home starts no other screen.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun termsDialog() {
        started(logIn())
        // Resets the server's agreement so the OK below has something to change.
        taro!!.terms_agreement = "0"
        val host = launch(PassWordDoActivity::class.java).get()
        // The base dialog is shown directly on an unrelated member screen.
        TeamDialogFragment().show(host.supportFragmentManager, null)
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ok) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // dialog_text3 opens the privacy screen; the same dialog is used again afterwards.
        dialog.findViewById<View>(R.id.dialog_text3).performClick()
        opens(host, PrivacyActivity::class.java)
        dialog.findViewById<View>(R.id.ok).performClick()
        // The base dialog records agreement under myterms, not the terms key used at login.
        idleUntil { prefs.getString("myterms", "") == "1" }
        assertEquals("1", taro!!.terms_agreement)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun mailHelpDialog() {
        val host = launch(ReminderActivity::class.java).get()
        // Shows a new help fragment and waits until its dialog is showing.
        fun open() = HoqtomailFragment().also { it.show(host.supportFragmentManager, null); idleUntil { it.dialog?.isShowing == true } }
        val help = open()
        // howtoText2 copies Q2_label2's text to the clipboard and shows a toast.
        help.dialog!!.findViewById<View>(R.id.howtoText2).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(app.getString(R.string.Q2_label2), clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("テキストをコピーしました", ShadowToast.getTextOfLatestToast())
        // dialog_close dismisses it; the fragment's dialog becomes null once it is gone.
        help.dialog!!.findViewById<View>(R.id.dialog_close).performClick()
        idleUntil { help.dialog == null }
        val again = open()
        // dialog_box dismisses a fresh instance as well.
        again.dialog!!.findViewById<View>(R.id.dialog_box).performClick()
        idleUntil { again.dialog == null }
    }

    /** A session the server no longer knows (login "0") is renewed with the stored credentials. */
    @Test
    fun reLoginOnLogin0() {
        started(logIn())
        val old = prefs.getString("sess_token", "")
        // Clearing sessions makes the server answer login "0" for the stored token.
        backend.members.sessions.clear()
        val screen = launch(ProfileActivity::class.java).get()
        // The renewal restarts ProfileActivity itself.
        opens(screen, ProfileActivity::class.java)
        idleUntil { screen.supportFragmentManager.fragments.isEmpty() }
        // After the progress closes, the token has been replaced by one the server knows.
        val renewed = prefs.getString("sess_token", "")
        assertNotEquals(old, renewed)
        assertEquals("1001", backend.members.sessions[renewed])
    }

    /** The token check answers setTrue for a session the server knows, else reLogin. */
    @Test
    fun tokenCheck() {
        // The callbacks feed a blocking queue that the test polls for up to ten seconds per check.
        val answers = LinkedBlockingQueue<String>()
        fun check(): String? {
            AuthRespository().chkToken("t1", "1001", { answers.add("reLogin") }, { answers.add("valid") }, {})
            return answers.poll(10, TimeUnit.SECONDS)
        }
        backend.members.sessions["t1"] = "1001"
        assertEquals("valid", check())
        backend.members.sessions.clear()
        assertEquals("reLogin", check())
    }

    @Test
    fun storedCredentialsRoundTrip() {
        val auth = AuthRespository()
        // Each encode is paired with the level read right after it, as the app stores value and
        // level side by side.
        val email = auth.encode("taro@example.com") to auth.getLevel()
        val password = auth.encode("Sushi2024") to auth.getLevel()
        assertEquals("taro@example.com", AuthRespository().decode(email.first, email.second))
        assertEquals("Sushi2024", AuthRespository().decode(password.first, password.second))
        // Decoding with the other value's level does not give the email back.
        assertNotEquals("taro@example.com", auth.decode(email.first, password.second))
        // A null value decodes to an empty string.
        assertEquals("", auth.decode(null, email.second))
    }

    @Test
    fun formChecks() {
        val check = Formvalidation()
        val message = TextView(app)
        val confirmation = EditText(app)
        val field = EditText(app)
        fun EditText.with(text: String) = apply { setText(text) }

        assertTrue(check.nameCheck(field.with("ハマダ"), message))
        // Rejected: empty, hiragana, half-width katakana, and 17 full-width katakana.
        listOf("", "はまだ", "ﾊﾏﾀﾞ", "ア".repeat(17)).forEach { assertFalse(it, check.nameCheck(field.with(it), message)) }

        assertTrue(check.passwordCheck(field.with("Sushi2024"), message))
        // Rejected: empty, 7 characters, 18 characters, no capital, no lowercase, and full-width
        // digits.
        listOf("", "Sus2024", "Sushi2024Sushi2024", "sushi2024", "SUSHI2024", "Sushi２０２４").forEach { assertFalse(it, check.passwordCheck(field.with(it), message)) }
        // The call without the flag records the password that the flagged confirmation call is
        // compared against.
        check.passwordCheck(field.with("Sushi2024"), message)
        assertFalse(check.passwordCheck(confirmation.with("Sushi2025"), message, true))
        assertTrue(check.passwordCheck(confirmation.with("Sushi2024"), message, true))
        // Profile: the password may stay empty, but a new one still needs its confirmation.
        assertTrue(check.passwordCheck2(field.with(""), message) && check.passwordCheck2(confirmation.with(""), message, true))
        // A non-empty new password is recorded, so the mismatched confirmation below fails.
        check.passwordCheck2(field.with("Maguro2024"), message)
        assertFalse(check.passwordCheck2(confirmation.with("Maguro2025"), message, true))

        val spinner = Spinner(app).apply { adapter = FormParts.sinpleSpinner(app, Utils.spinnerYear()) }
        // spinerChecker judges the selected item: position 80 of the year list fails, and 81
        // passes.
        assertFalse(check.spinerChecker(spinner.apply { setSelection(80) }, message))
        assertTrue(check.spinerChecker(spinner.apply { setSelection(81) }, message))
        spinner.adapter = FormParts.sinpleSpinner(app, app.resources.getStringArray(R.array.pref_list))
        // The first prefecture entry is refused as well.
        assertFalse(check.spinerChecker(spinner.apply { setSelection(0) }, message))
        // Items added to an adapter built without an array are enabled, and their dropdown rows draw.
        val added = SpinnerArrayAdapter(app, android.R.layout.simple_spinner_item).apply { add("1"); add("2") }
        // The spinner needs an adapter set for getDropDownView to draw against it.
        spinner.adapter = added
        assertTrue(added.isEnabled(1))
        assertNotNull(added.getDropDownView(1, null, spinner))

        assertTrue(check.zipcodeCheck(field.with("4300933"), message))
        // Six digits fail, with or without a hyphen; seven digits pass above.
        listOf("430093", "430-093").forEach { assertFalse(it, check.zipcodeCheck(field.with(it), message)) }
    }
}
