/*
 * Serves as a shared base for the app's screens: preference storage, login-state routing, footer
 * and header navigation, and favorite registration. The SharedPreferences handle opened in
 * onCreate is the shared state that the getPre and setPrefarence helpers, the login checks, logout
 * and resterter all read or write. Requests are built by getMyJson from defaultJson plus the
 * stored session token and decoded user id, then sent through HttpRespository. setFavorite's
 * callback returns to the UI thread before touching views or toasts. Screens are expected to call
 * setLayout first, then footerListener or footerNoListener, headerListener and hiddenKeyBord,
 * since those look up views by id in the inflated layout.
 */
package com.velvitor.hamanavi.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.util.ArrayMap
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.Shop.FavoriteActivity
import com.velvitor.hamanavi.Activity.Shop.ShopActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Dialog.ErrorDialogFragment
import com.velvitor.hamanavi.Menu.MenuActivity
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.AuthRespository
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository

import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Declared open, with open hiddenKeyBord, footerListener, footerNoListener, headerListener and
 * Back(View), so screens can override those hooks while inheriting the rest.
 */
open class ParentActivity : AppCompatActivity() {

    /**
     * Shared by all preference helpers. It is set in onCreate and reopened by chkLogin when still
     * null; the other helpers assert it non-null, so they throw NullPointerException if called
     * before onCreate.
     */
    private var prefarence: SharedPreferences? = null

    /**
     * Compared with err_flg in server replies; setFavorite only acts on OK_RESPONSE.
     */
    protected val OK_RESPONSE = "0"
    protected val NG_RESPONSE = "1"

    protected val RESERVE_AT_VAL = "1"
    protected val RESERVE_TI_VAL = "2"

    protected val ID = "id"
    protected val SHOP_ID = "shop_id"
    protected val SHOP_NAME = "shop_name"
    protected val SHOP_COUNT = "shop_count"
    protected val TICKET_NO = "ticket_no"
    protected val CALL_MAIL_NUM = "call_mail_num"
    protected val PEPPER_CODE = "pepper_code"
    protected val PEPPER_TEXT = "pepper_text"
    protected val RESERVE_AT = "reserve_at"
    protected val RESERVE_TI = "reserve_ti"
    protected val FREE_TEXT = "free_text"
    protected val RESV_ID = "resv_id"
    protected val RESV_NUM = "resv_num"
    protected val RESV_DATE = "resv_date"
    protected val RESV_TIME = "resv_time"
    protected val RESV_SEAT_TYPE = "resv_seat_type"
    protected val RESV_TICKET_NO = "resv_ticket_no"
    protected val RESV_KIND = "resv_kind"
    protected val RESV_TYPE = "resv_type"
    protected val CITY = "city"
    protected val PREF = "pref"
    /**
     * Key of the stored login flag, read by chkLogin and resterter and removed on logout.
     */
    protected val LOGIN = "Login"
    /**
     * Default for getPreString, and the marker getPreByteArray treats as no stored value.
     */
    protected val EMPTY = ""
    protected val SPACE = ""
    protected val SEARCH_WORD = "search_word"
    /**
     * Fragment tag used when errorDialog shows ErrorDialogFragment.
     */
    protected val TEMP_DAIALOG_TAG = "temp"
    protected val EMAIL = "email"
    protected val LOGINED = "Logined"


    /**
     * Backing flag for resumed, written only by onPause and onStart.
     */
    private var resume = true
    val resumed: Boolean
        get() = resume

    protected val KIND_ATOM = "1"
    protected val KIND_TIME = "2"


    /**
     * 店舗選択時のイベント設定.
     */
    val shopClickEvent: (String?, String?, Class<*>) -> Unit = { shop_id: String?, shop_name: String?, cls: Class<*> ->
        val intent = IntentRespository(this@ParentActivity, cls)
        intent.putExtra(SHOP_ID, shop_id)
        intent.putExtra(SHOP_NAME, shop_name)
        startActivityForResult(intent, 0)
        overridePendingTransition(0, 0)
    }

    /**
     * メッセージをトーストで表示する.
     */
    fun msg(context: Context, mesId: Int) {
        // Posts to the UI thread so it can be called from network callbacks. The text comes from
        // this activity's resources, while the toast uses the given context.
        runOnUiThread {
            Toast.makeText(context, resources.getString(mesId), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * エラーダイアログを出す
     */
    val errorDialog: () -> Unit = {
        val errFrag = ErrorDialogFragment()
        errFrag.show(supportFragmentManager, TEMP_DAIALOG_TAG)
    }

    /**
     * 基本的なデータを保持したJSONをつくる.
     */
    fun getMyJson(): ArrayMap<String, String> {
        // Starts from defaultJson so every authenticated request also carries the authentication
        // key. The token is the stored "sess_token" string ("" when absent), and user_id is
        // decoded from the byte arrays saved under "user_id" and "user_id_lvl", which
        // getPreByteArray returns as null when missing.
        val auth = AuthRespository()
        val json = defaultJson()
        json["token"] = getPreString("sess_token")
        json["user_id"] = auth.decode(getPreByteArray("user_id"),getPreByteArray("user_id_lvl"))
        return json
    }

    /**
     * Returns a fresh ArrayMap on each call, so callers may add keys without affecting other
     * requests; Gson serialises it as a flat JSON object of string fields.
     */
    fun defaultJson(): ArrayMap<String, String> {
        val json = ArrayMap<String, String>()
        json["authentication_key"] = "YOUR_AUTHENTICATION_KEY"
        return json
    }

    /**
     * 画面サイズに応じたdp値を取得する.
     * @param base
     */
    fun getDp(base: Int): Int {
        // Truncates toward zero rather than rounding: at density 1.5, getDp(15) gives 22.5f and
        // returns 22.
        return getDp(base.toFloat()).toInt()
    }

    /**
     * 画面サイズに応じたdp値を取得する.
     * @param base
     */
    fun getDp(base: Float): Float {
        // Uses the system display metrics instead of this activity's resources, so the result
        // follows the device density: at density 2.0, getDp(16f) returns 32f.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            base,
            Resources.getSystem().displayMetrics
        )
    }

    /**
     * 画面サイズに応じたsp値を取得する.
     * @param base
     */
    fun getSp(base: Int): Int {
        // Truncates toward zero like getDp(Int); at density 2.0 and font scale 1.0, getSp(12)
        // gives 24f and returns 24.
        return getSp(base.toFloat()).toInt()
    }

    /**
     * 画面サイズに応じたsp値を取得する.
     * @param base
     */
    fun getSp(base: Float): Float {
        // Uses the scaled density, which includes the user's font size setting, so text sizes
        // computed here grow with font scaling.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            base,
            Resources.getSystem().displayMetrics
        )
    }

    /**
     * お気に入り登録ボタン.
     */
    fun ChkFavorite(v:View) {
        // The clicked view's tag is the flag sent to the server: "1" registers and anything else
        // removes. Its parent must be the ConstraintLayout whose tag holds the shop id, otherwise
        // the cast below throws ClassCastException.
        if(v!!.tag == null) return
        val parent = v!!.parent
        val shopTour = parent as ConstraintLayout
        val action: () -> Unit = {}

        // When the stored login flag is false, this opens LoginFormActivity before the request
        // below is sent.
        chkLogin()

        // Builds, but does not run, the icon swap; setFavorite runs it only after a successful
        // response. Tag "1" hides favorite_in and shows favorite_out, and any other tag does the
        // reverse.
        val method: () -> Unit = when (v.tag.toString()) {
            "1" -> {
                {
                    shopTour!!.findViewById<ImageView>(R.id.favorite_in).visibility = View.GONE
                    shopTour!!.findViewById<ImageView>(R.id.favorite_out).visibility = View.VISIBLE
                }
            }
            else -> {
                {
                    shopTour!!.findViewById<ImageView>(R.id.favorite_out).visibility = View.GONE
                    shopTour!!.findViewById<ImageView>(R.id.favorite_in).visibility = View.VISIBLE
                }
            }
        }

        setFavorite(shopTour!!.tag.toString(), v.tag.toString(), method)
    }

    /**
     * Sends shop_id and flg with the standard fields to SETFAVORITE_URL. The callback reacts only
     * when err_flg equals OK_RESPONSE; any other err_flg produces no toast and no icon change.
     */
    fun setFavorite(shop_id: String, flg: String, onSuccess: () -> Unit) {
        val callBack = HttpRespository().createCallBack {
            // Reads the whole body as a string. The body is asserted non-null, so a response
            // without a body throws inside the callback.
            val jsonStr = it.body!!.string()
            val collecter = Gson().fromJson<ColmCollecter>(
                jsonStr,
                ColmCollecter::class.java!!
            )
            val map = collecter.data
            // Example: err_flg "0", flg "1" and data status "1" shows FAVORITE_IN_MSG and runs
            // onSuccess. The same reply with status "0" shows FAVORITE_ERROR_MSG and leaves the
            // icons unchanged.
            if (OK_RESPONSE == collecter.err_flg) {
                // onSuccess changes view visibility, so it must run on the UI thread rather than
                // on the HTTP callback thread.
                runOnUiThread {
                    if (flg == "1") {
                        if ("1" == map?.get("status")) {
                            msg(this@ParentActivity, R.string.FAVORITE_IN_MSG)
                            onSuccess()
                        } else {
                            //お気に入り登録に失敗
                            msg(this@ParentActivity, R.string.FAVORITE_ERROR_MSG)
                        }
                    } else {
                        // Removal (any flg other than "1") counts as successful whenever err_flg
                        // is OK, without checking status.
                        msg(this@ParentActivity, R.string.FAVORITE_OUT_MSG)
                        onSuccess()
                    }
                }
            }
        }

        // getMyJson returns a new map, so adding flg and shop_id here does not leak into other
        // requests.
        var json = getMyJson()
        json.put("flg", flg)
        json.put("shop_id", shop_id)

        HttpRespository().postJson(
            getResources().getString(R.string.SETFAVORITE_URL),
            Gson().toJson(json),
            callBack
        )
    }

    /**
     * キーボードを隠す.
     */
    open fun hiddenKeyBord(){
        // Installs a listener rather than hiding the keyboard at once. It must be called after
        // setLayout, because it needs R.id.main_body in the current content view.
        if (getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
            val manager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Every touch on the scroll body hides the soft keyboard using the_boss's window
            // token, then requests focus on the_boss so the edited field loses focus.
            findViewById<ScrollView>(R.id.main_body).setOnTouchListener { v, event ->
                if (findViewById<ConstraintLayout>(R.id.the_boss) != null) {
                    manager.hideSoftInputFromWindow(
                        findViewById<ConstraintLayout>(R.id.the_boss).getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                    findViewById<ConstraintLayout>(R.id.the_boss)
                        .requestFocus()
                }
                // Returning false leaves the touch unconsumed, so the ScrollView's own touch
                // handling still runs.
                false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Together with onStart, this makes resumed read false from onPause until the activity is
        // next started.
        resume = false
    }

    override fun onStart() {
        super.onStart()
        resume = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Preferences are opened before super.onCreate, so code reached from there on can use the
        // getPre and setPrefarence helpers. This includes subclass onCreate bodies after their
        // super call. The file is private to the app and named after the package.
        prefarence = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        super.onCreate(savedInstanceState)
    }

    fun chkLogin(): Boolean {
        // Passing false means that when the user is not logged in (LOGIN false or never stored),
        // LoginFormActivity opens and true is returned.
        return chkLogin(false)
    }

    /**
     * ログイン状態を確認
     * flgの状態であれば、trueならMainActivity、falseならLoginFormActivityに遷移する.
     * @param flg
     * @return
     */
    fun chkLogin(flg: Boolean): Boolean {
        // Reopens the preferences if this runs before onCreate has set them.
        if (prefarence == null) {
            prefarence = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        }
        // Navigation happens only when the stored flag equals flg. Example: LOGIN never written
        // reads as false, so chkLogin(false) opens LoginFormActivity and returns true, while
        // chkLogin(true) does nothing and returns false.
        if (getPreBoolean(LOGIN) == flg) {
            if (flg) {
                intenter(MainActivity::class.java)
                return true
            } else {
                intenter(LoginFormActivity::class.java)
                return true
            }
        }
        return false
    }

    /**
     * レイアウトの設定.
     * @param template
     * @param body
     * @param header
     */
    fun setLayout(template: Int, body: Int, header: Int) {
        // Delegates to the two-argument form, so the same main_body replacement applies.
        setLayout(template, body)
    }

    /**
     * レイアウトの設定.
     * @param template
     * @param body
     */
    fun setLayout(template: Int, body: Int) {
        // The template must contain a ScrollView with id main_body. Its existing children are
        // removed first because a ScrollView accepts only one direct child.
        setLayout(template)
        findViewById<ScrollView>(R.id.main_body).removeAllViews()
        // Inflating with main_body as parent but attachToRoot false gives the body the
        // ScrollView's layout params without attaching it, so addView attaches it exactly once.
        findViewById<ScrollView>(R.id.main_body).addView(
            layoutInflater.inflate(
                body,
                findViewById<ScrollView>(R.id.main_body),
                false
            )
        )
    }

    /**
     * レイアウトの設定.
     * @param template
     */
    fun setLayout(template: Int) {
        // Replaces the whole content view, so listeners on earlier views are lost; footer, header
        // and keyboard listeners must be installed again afterwards.
        setContentView(template)
    }

    /**
     * メンバーでのフッターリスナー
     * @param category
     */
    open fun footerListener(category: Int){
        // Footer for logged-in users: the third tab is reserve and opens FavoriteActivity. Each
        // tab's image and text go to the same target. The layout must contain every tab view used
        // here, or findViewById returns null and the call fails.
        findViewById<ImageView>(R.id.tab_home_img).setOnClickListener { intenter(MainActivity::class.java) }
        findViewById<TextView>(R.id.tab_home_txt).setOnClickListener { intenter(MainActivity::class.java) }

        findViewById<ImageView>(R.id.tab_shop_img).setOnClickListener { intenter(ShopActivity::class.java) }
        findViewById<TextView>(R.id.tab_shop_txt).setOnClickListener { intenter(ShopActivity::class.java) }

        findViewById<ImageView>(R.id.tab_reseve_img).setOnClickListener { intenter(FavoriteActivity::class.java) }
        findViewById<TextView>(R.id.tab_reserve_txt).setOnClickListener { intenter(FavoriteActivity::class.java) }

        findViewById<ImageView>(R.id.tab_menu_img).setOnClickListener { intenter(MenuActivity::class.java) }
        findViewById<TextView>(R.id.tab_menu_txt).setOnClickListener { intenter(MenuActivity::class.java) }

        findViewById<ImageView>(R.id.tab_coupon_img).setOnClickListener { intenter(CouponActivity::class.java) }
        findViewById<TextView>(R.id.tab_coupon_txt).setOnClickListener { intenter(CouponActivity::class.java) }

        // Runs after the listeners are set; login true makes category 3 highlight the reserve tab.
        changeFooterPoint(category, true)
    }

    /**
     * Logged-out variant: identical, except the third tab is member and opens LoginFormActivity,
     * so its layout needs the tab_member views instead of tab_reseve_img and tab_reserve_txt.
     */
    open fun footerNoListener(category: Int){
        findViewById<ImageView>(R.id.tab_home_img).setOnClickListener { intenter(MainActivity::class.java) }
        findViewById<TextView>(R.id.tab_home_txt).setOnClickListener { intenter(MainActivity::class.java) }

        findViewById<ImageView>(R.id.tab_shop_img).setOnClickListener { intenter(ShopActivity::class.java) }
        findViewById<TextView>(R.id.tab_shop_txt).setOnClickListener { intenter(ShopActivity::class.java) }

        findViewById<ImageView>(R.id.tab_member_img).setOnClickListener { intenter(LoginFormActivity::class.java) }
        findViewById<TextView>(R.id.tab_member_txt).setOnClickListener { intenter(LoginFormActivity::class.java) }

        findViewById<ImageView>(R.id.tab_menu_img).setOnClickListener { intenter(MenuActivity::class.java) }
        findViewById<TextView>(R.id.tab_menu_txt).setOnClickListener { intenter(MenuActivity::class.java) }

        findViewById<ImageView>(R.id.tab_coupon_img).setOnClickListener { intenter(CouponActivity::class.java) }
        findViewById<TextView>(R.id.tab_coupon_txt).setOnClickListener { intenter(CouponActivity::class.java) }

        changeFooterPoint(category, false)
    }

    /**
     * フッターのカテゴリーポイントをかえる.
     * @param category
     * @param login
     */
    private fun changeFooterPoint(category: Int, login: Boolean) {
        // The active tab's text gets this colour and its icon switches to the matching "_on"
        // drawable; the other tabs are left as the layout defines them.
        val col = Color.rgb(11, 66, 198)

        // Category 1 is home, 2 shop, 3 reserve or member depending on login, 4 menu and 5 coupon;
        // any other value highlights nothing.
        when (category) {
            1 -> {
                findViewById<ImageView>(R.id.tab_home_img).setImageResource(R.drawable.footer_tab_home_on)
                findViewById<TextView>(R.id.tab_home_txt).setTextColor(col)
            }
            2 -> {
                findViewById<ImageView>(R.id.tab_shop_img).setImageResource(R.drawable.footer_tab_shop_on)
                findViewById<TextView>(R.id.tab_shop_txt).setTextColor(col)
            }
            3 -> {
                // ログイン済みの場合
                if (login) {
                    findViewById<ImageView>(R.id.tab_reseve_img).setImageResource(R.drawable.footer_tab_reserve_on)
                    findViewById<TextView>(R.id.tab_reserve_txt).setTextColor(col)
                }else{
                    findViewById<ImageView>(R.id.tab_member_img)
                        .setImageResource(R.drawable.footer_tab_member_on)
                    findViewById<TextView>(R.id.tab_member_txt).setTextColor(col)
                }
            }
            4 -> {
                findViewById<ImageView>(R.id.tab_menu_img).setImageResource(R.drawable.footer_tab_menu_on)
                findViewById<TextView>(R.id.tab_menu_txt).setTextColor(col)
            }
            5 -> {
                findViewById<ImageView>(R.id.tab_coupon_img).setImageResource(R.drawable.footer_tab_coupon_on)
                findViewById<TextView>(R.id.tab_coupon_txt).setTextColor(col)
            }
        }
    }

    /**
     * フッター用
     * @param cls
     */
    fun intenter(cls: Class<*>) {
        // Footer, header and login navigation go through here. It uses request code 0, and
        // overridePendingTransition(0, 0) removes the transition animation; this activity is not
        // finished.
        val intenter = IntentRespository(this@ParentActivity, cls)
        startActivityForResult(intenter, 0)
        overridePendingTransition(0, 0)
    }

    /**
     * Webリンク用.
     */
    fun webIntenter(url: String) {
        // Passes the address under the "url" extra, which WebViewActivity must read with that key.
        val intenter =
            IntentRespository(this@ParentActivity, WebViewActivity::class.java)
        intenter.putExtra("url", url)
        startActivityForResult(intenter, 0)
        overridePendingTransition(0, 0)
    }

    /**
     * Both the settings icon and its label open SettingActivity; the layout must contain
     * header_option_img and header_option_txt.
     */
    open fun headerListener(){
        //設定ボタンにリスナーを設定
        findViewById<ImageView>(R.id.header_option_img).setOnClickListener {
            intenter(SettingActivity::class.java)
        }
        findViewById<TextView>(R.id.header_option_txt).setOnClickListener {
            intenter(SettingActivity::class.java)
        }
    }

    /**
     * 規約同意
     */
    fun setTerm(value: String) {
        // Stores the same value under both "terms" and "myterms".
        setPrefarence("terms", value)
        setPrefarence("myterms", value)
    }

    /**
     * SharedPreferencesをセットする.
     *
     * @param name
     * @param value
     */
    fun setPrefarence(name: String, value: Editable) {
        // An Editable is stored as its current text, so later edits to the field do not change the
        // saved value.
        prefarence!!.edit().putString(name, value.toString()).apply()
    }

    /**
     * SharedPreferencesをセットする.
     *
     * @param name
     * @param value
     */
    fun setPrefarence(name: String, value: Any) {
        // Kotlin picks the more specific overloads for String, Boolean, Int, Float, Long, Set and
        // ByteArray; other objects are stored here as their toString text and read back with
        // getPreString.
        prefarence!!.edit().putString(name, value.toString()).apply()
    }

    /**
     * SharedPreferencesをセットする.
     *
     * @param name
     * @param value
     */
    fun setPrefarence(name: String, value: String) {
        // Every setter uses apply(), which updates the in-memory preferences at once and writes to
        // disk in the background, so a following getPre call already sees the new value.
        prefarence!!.edit().putString(name, value).apply()
    }

    /**
     * SharedPreferencesをセットする.
     *
     * @param name
     * @param value
     */
    fun setPrefarence(name: String, value: Boolean) {
        prefarence!!.edit()!!.putBoolean(name, value).apply()
    }

    /**
     * SharedPreferencesをセットする.
     *
     * @param name
     * @param value
     */
    fun setPrefarence(name: String, value: Int) {
        prefarence!!.edit().putInt(name, value).apply()
    }

    /**
     * SharedPreferencesをセットする.
     *
     * @param name
     * @param value
     */
    fun setPrefarence(name: String, value: Float) {
        prefarence!!.edit().putFloat(name, value).apply()
    }

    /**
     * SharedPreferencesをセットする.
     *
     * @param name
     * @param value
     */
    fun setPrefarence(name: String, value: Long) {
        prefarence!!.edit().putLong(name, value).apply()
    }

    /**
     * SharedPreferencesをセットする.
     *
     * @param name
     * @param value
     */
    fun setPrefarence(name: String, value: Set<String>) {
        prefarence!!.edit().putStringSet(name, value).apply()
    }

    /**
     * SharedPreferencesをセットする.
     *
     * @param name
     * @param array
     */
    fun setPrefarence(name: String, array: ByteArray) {
        val gson = Gson()
        // Gson writes the bytes as a JSON number array; for example, bytes 1, -2, 3 are stored as
        // the text "[1,-2,3]", which getPreByteArray parses back.
        prefarence!!.edit().putString(name, gson.toJson(array)).apply()
    }

    /**
     * SharedPreferenceからバイト配列を取り出す.
     * @param name
     * @return
     */
    fun getPreByteArray(name: String): ByteArray? {
        // A missing key and a stored empty string both return null. Otherwise the stored text is
        // parsed as a JSON array, so a value not written by the ByteArray setter fails to parse.
        if (getPreString(name, EMPTY) == EMPTY) {
            return null
        } else {
            val gson = Gson()
            return gson.fromJson<ByteArray>(
                getPreString(name, EMPTY),
                ByteArray::class.java
            )
        }
    }


    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @return
     */
    fun getPreString(name: String): String {
        return getPreString(name, EMPTY)
    }

    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @param temp
     * @return
     */
    fun getPreString(name: String, temp: String): String {
        // getString returns temp when the key is absent and throws ClassCastException if the key
        // holds a non-string value.
        return prefarence!!.getString(name, temp) as String
    }


    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @return
     */
    fun getPreLong(name: String): Long {
        // Missing keys read as 0 here and in getPreInt, as 0.0f in getPreFloat and as false in
        // getPreBoolean.
        return getPreLong(name, 0)
    }

    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @param temp
     * @return
     */
    fun getPreLong(name: String, temp: Long): Long {
        return prefarence!!.getLong(name, temp)
    }

    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @return
     */
    fun getPreInt(name: String): Int {
        return getPreInt(name, 0)
    }

    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @param temp
     * @return
     */
    fun getPreInt(name: String, temp: Int): Int {
        return prefarence!!.getInt(name, temp)
    }

    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @return
     */
    fun getPreBoolean(name: String): Boolean {
        // A missing LOGIN therefore reads as false, which chkLogin and resterter treat as logged
        // out.
        return getPreBoolean(name, false)
    }

    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @param temp
     * @return
     */
    fun getPreBoolean(name: String, temp: Boolean): Boolean {
        return prefarence!!.getBoolean(name, temp)
    }

    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @return
     */
    fun getPreFloat(name: String): Float {
        return getPreFloat(name, 0.0f)
    }

    /**
     * SharedPreferenceから値を取り出す.
     *
     * @param name
     * @param temp
     * @return
     */
    fun getPreFloat(name: String, temp: Float): Float {
        return prefarence!!.getFloat(name, temp)
    }

    /**
     * ログアウトする.
     * @param v
     */
    fun logout(v:View){
        // Calls AuthRespository.logout, then in one edit removes LOGIN, the session token, and the
        // user id and password entries. The email entries and device_token stay stored. Then it
        // shows a toast and opens MainActivity.
        val auth = AuthRespository()
        auth.logout()

        prefarence!!.edit()
            .remove(LOGIN)
            .remove("sess_token")
            .remove("user_id")
            .remove("user_id_lvl")
            .remove("password")
            .remove("password_lvl")
            .apply()

        Toast.makeText(this, resources.getString(R.string.SYSTEM_LOGOUT_MESSAGE), Toast.LENGTH_LONG).show()
        intenter(MainActivity::class.java)
    }

    /**
     * ログアウトする.
     */
    fun logout(){
        val auth = AuthRespository()
        auth.logout()

        prefarence!!.edit()
            .remove(LOGIN)
            .remove("sess_token")
            .remove("user_id")
            .remove("user_id_lvl")
            .remove("password")
            .remove("password_lvl")
            .apply()

        // After the removal, LOGIN is written again as false. Both edits apply in order, so the
        // key ends up present with value false. Unlike logout(View), no toast is shown.
        setPrefarence(LOGIN, false)
        intenter(MainActivity::class.java)
    }

    /**
     * ログアウトする(画面遷移なし).
     * @param v
     */
    fun logout2(v:View){
        // Same clearing as the other logout methods, but it leaves the user on the current screen
        // without a message.
        val auth = AuthRespository()
        auth.logout()

        prefarence!!.edit()
            .remove(LOGIN)
            .remove("sess_token")
            .remove("user_id")
            .remove("user_id_lvl")
            .remove("password")
            .remove("password_lvl")
            .apply()
    }

    open fun Back(v:View){
        // Closes only this activity, returning to whatever is below it.
        finish()
    }

    fun Back(){
        // If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes every activity
        // above it instead of stacking another on top. The intent is built from the application
        // context.
        val intent = IntentRespository(
            application,
            MainActivity::class.java
        )
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Downloads url with a GET and writes the whole response text to the app-private file
     * fielname, replacing earlier content. Nothing is shown to the user, and the callback does not
     * switch to the UI thread.
     */
    fun getMenus(fielname: String, url: String) {
        val http = HttpRespository()
        http.get(
            url,
            http.createCallBack {
                it.body!!.let { res ->
                    //ストリームの取り出し
                    val stream = res.byteStream()
                    // The body is decoded as text with the default charset and re-encoded by
                    // toByteArray, so the file holds the text rather than the raw response bytes.
                    val reader = BufferedReader(InputStreamReader(stream))
                    applicationContext.openFileOutput(
                        fielname,
                        Context.MODE_PRIVATE
                    ).use { str ->
                        str.write(
                            reader.readText().toByteArray()
                        )
                    }
                }
            })
    }

    /**
     * Does nothing unless LOGIN is true. Otherwise it checks the stored session with chkToken and
     * three callbacks: the first two run the same re-login from the stored email, password and
     * device_token, and the third is empty.
     */
    fun resterter(cls: Class<*>) {
        if (getPreBoolean(LOGIN)) {
            val auth = AuthRespository()
            auth.chkToken(getPreString("sess_token") ,
                auth.decode(getPreByteArray("user_id"), getPreByteArray("user_id_lvl")),
                {
                    auth.login(
                        auth.decode(getPreByteArray("email"), getPreByteArray("email_lvl")),
                        auth.decode(getPreByteArray("password"), getPreByteArray("password_lvl")),
                        getPreString("device_token") ,
                        { sess_token, _device_token, flg, msg ->
                            if(flg){
                                // After a successful login, the new token and LOGIN are saved
                                // before navigating, so the next screen's getMyJson sends the
                                // fresh token. After a failed login, LOGIN becomes false and
                                // MainActivity opens.
                                setPrefarence("sess_token", sess_token.toString())
                                setPrefarence(LOGIN, true)
                                intenter(cls)
                            }else{
                                setPrefarence(LOGIN, false)
                                intenter(MainActivity::class.java)
                            }
                        })
                },
                {
                    auth.login(
                        auth.decode(getPreByteArray("email"), getPreByteArray("email_lvl")),
                        auth.decode(getPreByteArray("password"), getPreByteArray("password_lvl")),
                        getPreString("device_token") ,
                        { sess_token, _device_token, flg, msg ->
                            if(flg){
                                setPrefarence("sess_token", sess_token.toString())
                                setPrefarence(LOGIN, true)
                                intenter(cls)
                            }else{
                                setPrefarence(LOGIN, false)
                                intenter(MainActivity::class.java)
                            }
                        })
                },{})
        }
    }

    /**
     * Same flow as resterter(Class), but on success it starts the given intent directly with
     * startActivity. No request code is used and the default transition animation is kept.
     */
    fun resterter(inte : Intent) {
        if (getPreBoolean(LOGIN)) {
            val auth = AuthRespository()
            auth.chkToken(getPreString("sess_token") ,
                auth.decode(getPreByteArray("user_id"), getPreByteArray("user_id_lvl")),
                {
                    auth.login(
                        auth.decode(getPreByteArray("email"), getPreByteArray("email_lvl")),
                        auth.decode(getPreByteArray("password"), getPreByteArray("password_lvl")),
                        getPreString("device_token") ,
                        { sess_token, _device_token, flg, msg ->
                            if(flg){
                                setPrefarence("sess_token", sess_token.toString())
                                setPrefarence(LOGIN, true)
                                startActivity(inte)
                            }else{
                                setPrefarence(LOGIN, false)
                                intenter(MainActivity::class.java)
                            }
                        })
                },
                {
                    auth.login(
                        auth.decode(getPreByteArray("email"), getPreByteArray("email_lvl")),
                        auth.decode(getPreByteArray("password"), getPreByteArray("password_lvl")),
                        getPreString("device_token") ,
                        { sess_token, _device_token, flg, msg ->
                            if(flg){
                                setPrefarence("sess_token", sess_token.toString())
                                setPrefarence(LOGIN, true)
                                startActivity(inte)
                            }else{
                                setPrefarence(LOGIN, false)
                                intenter(MainActivity::class.java)
                            }
                        })
                },{})
        }
    }
}
