/*
 * Runs the splash screen. On creation it loads each local menu CSV along with a second file under
 * MENU_PATH, asks the server for a splash banner, and hides the system bars. The banner callback
 * shows the image on the UI thread, waits three seconds and then opens MainActivity, while a tap
 * on the splash view can open it sooner. The shared moves field lets only the first of these two
 * paths navigate and finish. The Firebase instance token is saved as device_token, and
 * onPostResume uses the stored session and encoded credentials to recheck or renew the login.
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.AuthRespository
import com.velvitor.hamanavi.Respository.HttpRespository
import com.squareup.picasso.Picasso

class InitActivity : ParentActivity() {



    /**
     * Navigation guard shared by the tap listener and the timed banner callback: 0 means
     * MainActivity has not been opened yet, and once either path sets it to 1 the other path does
     * nothing.
     */
    var moves = 0


    /**
     * onCreateでスプラッシュ取得してスプラッシュです
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        // menuPath prefixes the second argument of every getMenus call below, so aburi.csv pairs
        // with MENU_PATH + aburi2.csv, niku.csv with MENU_PATH + niku2.csv, and so on.
        val menuPath = this.getString(R.string.MENU_PATH)


        //ローカルメニューの取得です
        getMenus("aburi.csv",menuPath + "aburi2.csv")
        getMenus("niku.csv",menuPath + "niku2.csv")
        getMenus("nigiri.csv",menuPath + "nigiri2.csv")
        getMenus("gunkan.csv",menuPath + "gunkan2.csv")
        getMenus("zeitaku.csv",menuPath + "zeitaku2.csv")
        getMenus("side.csv",menuPath + "side2.csv")
        getMenus("dessert.csv",menuPath + "dessert2.csv")
        getMenus("takeout.csv",menuPath + "takeout2.csv")
        getMenus("season.csv",menuPath + "season2.csv")
        getMenus("hokkaido.csv",menuPath + "hokkaido2.csv")
        getMenus("tohoku.csv",menuPath + "tohoku2.csv")
        getMenus("kanto.csv",menuPath + "kanto2.csv")
        getMenus("hokuriku.csv",menuPath + "hokuriku2.csv")
        getMenus("tokai.csv",menuPath + "tokai2.csv")
        getMenus("shikoku.csv",menuPath + "shikoku2.csv")
        getMenus("kyushu.csv",menuPath + "kyushu2.csv")
        getMenus("okinawa.csv",menuPath + "okinawa2.csv")
        getMenus("kansai.csv",menuPath + "kansai2.csv")
        getMenus("thugoku.csv",menuPath + "thugoku2.csv")
        getMenus("alcool.csv",menuPath + "alcool2.csv")

        //スプラッシュ画像の取得です
        this.getSplash()

        //スプラッシュからスキップ開始させるCLICK
        val sPlashView = findViewById<ImageView>(R.id.splash_view)
        // Lets the user skip the wait; checking moves first keeps a tap after the timed move from
        // starting MainActivity a second time.
        sPlashView.setOnClickListener({
            if (this.moves == 0) {
                intenter(MainActivity::class.java)
                this@InitActivity.moves = 1
                finish()
            }
        })

        //画面をフルスクリーンする
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The screen is kept awake for the whole splash, and FullScreen hides both the navigation
        // bar and the status bar.
        this.FullScreen()
        //デバイストークンの取得です
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                // A failed task leaves device_token as it was; later logins read that key through
                // getPreString("device_token").
                return@OnCompleteListener
            }

            // If result is null, task.result?.token.toString() yields the text "null", so the
            // string "null" is stored instead of the save being skipped.
            this.setPrefarence(
                "device_token", task.result?.token.toString()
            )
        })
    }


    /**
     * ナビゲーションバーを隠してフルスクリーンにする
     */
    fun FullScreen() {
        val decor = this.window.decorView
        // Assigning only HIDE_NAVIGATION replaces any other system UI flags on the decor view;
        // FLAG_FULLSCREEN below then hides the status bar.
        val ui = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decor.systemUiVisibility = ui
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

    }

    /**
     * onPostResumeでログインチェックです
     */
    override fun onPostResume() {

        super.onPostResume()
        // Only a user flagged LOGIN is revalidated: the saved session token and the user id
        // decoded with its user_id_lvl go to chkToken, whose three lambdas handle its outcomes.
        if (this.getPreBoolean(this.LOGIN)) {
            val respository:AuthRespository = AuthRespository()
            respository.chkToken(
                this.getPreString("sess_token"),
                respository.decode(this.getPreByteArray("user_id"),this.getPreByteArray("user_id_lvl")),
                {
                    // Renews the session with the email and password decoded from preferences
                    // using their saved level values, plus the saved device token; success stores
                    // the new sess_token and terms, and failure clears LOGIN so the user counts as
                    // logged out.
                    respository.login(
                        respository.decode(this.getPreByteArray("email"),this.getPreByteArray("email_lvl")),
                        respository.decode(this.getPreByteArray("password"),this.getPreByteArray("password_lvl")),
                        this.getPreString("device_token"),
                        { token: String?, userId: String?, result: Boolean, status: String? ->
                            if (result) {
                                this.setPrefarence(
                                    "sess_token", token.toString()
                                )
                                this.setPrefarence(this.LOGIN, true)
                                // When the server sends no status, terms falls back to the integer
                                // resource R.integer.terms, stored as text.
                                if (status == null) {
                                    this.setPrefarence("terms", resources.getInteger(R.integer.terms).toString())
                                } else {
                                    this.setPrefarence("terms", status)
                                }
                            } else {
                                this.setPrefarence(this.LOGIN, false)
                            }
                        }
                    )
                },
                {
                    // This outcome keeps the user logged in without calling login again.
                    this.setPrefarence(this.LOGIN, true)
                },
                {
                    return@chkToken
                }

            )

        }
    }

    /**
     * サーバーからスプラッシュ画像を取得して表示する
     */
    fun getSplash() {
        val httpRespository = HttpRespository()
        // The progress dialog stays up until the banner data arrives or the error handler closes
        // it.
        val progAlert = ProgressDialogFragment()
        progAlert.show(
            supportFragmentManager,
            TEMP_DAIALOG_TAG
        )
        httpRespository.setErrorDialog({ ->
            progAlert.close()
            return@setErrorDialog
        }, errorDialog)

        // The reply is parsed as ColmCollecter; a non-OK err_flg or any exception thrown while
        // parsing or loading sends the user straight to MainActivity.
        val callBack = httpRespository.createCallBack { response ->
            val responeBody = response.body!!.string()
            try {
                val colmCollecter = Gson().fromJson(responeBody, ColmCollecter::class.java)
                if (OK_RESPONSE == colmCollecter.err_flg) {
                    val data = colmCollecter.data
                    if (data != null) {
                        runOnUiThread { ->

                            progAlert.close()
                            // GIF banners are loaded with Glide, which caches their source data,
                            // and every other extension goes through Picasso; both build the URL
                            // as banner_image_url followed by banner_img.
                            if ("gif" == Utils.getExt(data.get("banner_img").toString())) {
                                Glide.with(this)
                                    .load(resources.getString(R.string.banner_image_url) + data.get("banner_img"))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(findViewById<ImageView>(R.id.splash_view))
                            } else {
                                Picasso.get()
                                    .load(resources.getString(R.string.banner_image_url) + data.get("banner_img"))
                                    .into(findViewById<ImageView>(R.id.splash_view))
                            }
                        }
                    }

                    // The pause runs before control returns to the UI thread, so the banner stays
                    // visible for about three seconds before the automatic move; it also runs when
                    // data is null.
                    Thread.sleep(3000)
                    runOnUiThread {
                        if (moves == 0) {
                            intenter(MainActivity::class.java)
                            moves = 1
                            finish()
                        }
                    }
                } else {
                    // With an error flag the move happens at once, with no wait and without
                    // setting moves.
                    intenter(MainActivity::class.java)
                    finish()
                }
            } catch (e: Exception) {
                intenter(MainActivity::class.java)
                finish()
            }
        }


        // The request body is getMyJson serialized with Gson, and callBack above handles the
        // reply.
        httpRespository.postJson(
            resources.getString(R.string.SPLASH_URL),
            Gson().toJson(getMyJson()),
            callBack
        )
    }


}
