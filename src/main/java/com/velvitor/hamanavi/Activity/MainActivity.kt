/*
 * Builds the top screen: it picks the navigation layout by login state, then posts a JSON request
 * to the top URL and fills the screen from the reply. A successful reply is applied in this order:
 * a restart when the server reports no login, then update or end-of-support dialogs, then a
 * maintenance dialog. After that, on the UI thread, come the banner list, up to two reserve cards,
 * the unread badge and the notification request, and last the terms check. A progress dialog is
 * shown before the request and closed after the UI update or on an error reply.
 */
package com.velvitor.hamanavi.Activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.Reserve.ReserveDetailActivity
import com.velvitor.hamanavi.Activity.Shop.FavoriteActivity
import com.velvitor.hamanavi.AsyncImgHttpRequest
import com.velvitor.hamanavi.Collector.TopCollecter
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.EndFragment
import com.velvitor.hamanavi.Dialog.MenteFragment
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.Dialog.UpdateFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository

import java.util.HashMap

class MainActivity : ParentActivity() {

    /**
     * Passed to both footer setup calls in onCreate, so the footer gets the same page value
     * whichever navigation layout is used.
     */
    private val PAGE_CATEGORY = 1



    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires; the callback is empty, so a grant or denial only changes
     * system state.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // The permission result is not handled
    }


    /**
     * Asks at most once: on Android 13 and later "push_notice" is set to true after the first
     * pass, whether or not the permission was already granted, so later calls do nothing; on older
     * versions the flag stays false and nothing is asked.
     */
    fun notifi() {

        if (!getPreBoolean("push_notice")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    // TODO: display an educational UI explaining to the user the features that will be enabled
                    //       by them granting the POST_NOTIFICATION permission. This UI should provide the user
                    //       "OK" and "No thanks" buttons. If the user selects "OK," directly request the permission.
                    //       If the user selects "No thanks," allow the user to continue without notifications.
                    shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                    // Shows the system permission dialog; its answer goes to the empty callback
                    // registered above.
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                setPrefarence("push_notice", true)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both reserve flags start true on every create; getTop clears each one only when the
        // matching reserve comes back in the reply.
        setPrefarence(RESERVE_AT, true)
        setPrefarence(RESERVE_TI, true)

        // The LOGIN preference chooses between the logged-in and logged-out navigation layouts and
        // footer handlers, while both use content_main and logo_header.
        if (getPreBoolean(LOGIN)) {
            setLayout(R.layout.commons_navi, R.layout.content_main, R.layout.logo_header)
            super.footerListener(PAGE_CATEGORY)
        } else {
            setLayout(R.layout.commons_nologin_navi, R.layout.content_main, R.layout.logo_header)
            super.footerNoListener(PAGE_CATEGORY)
        }

        // Called after setLayout because its callback looks up views such as image_list and
        // reserve_area.
        getTop()


        findViewById<ConstraintLayout>(R.id.take_out_btn)
            .setOnClickListener {
            val uri: Uri = Uri.parse("https://takeout.example/")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        super.headerListener()


    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // The back key sends the task to the background and finishes this activity, and the event
        // is still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
            finish()
        }

        return super.onKeyDown(keyCode, event)
    }



    /**
     * Takes a View parameter, the shape a layout onClick handler needs, and opens FavoriteActivity
     * through intenter.
     */
    fun Tiketet(v: View) {

        intenter(FavoriteActivity::class.java)

    }



    /**
     * Inflates one reserve card with reserve_area as parent only for layout params (attachToRoot
     * false), so the caller must add it; with a null map the texts are null and the ticket label
     * reads "受付番号:null".
     */
    private fun addReserve(activity: MainActivity, resvMap: HashMap<String, String>?) : View {

        val layload =
            activity.layoutInflater
                .inflate(
                    R.layout.reserve_top,
                    activity.findViewById<LinearLayout>(R.id.reserve_area),
                    false
                )


        val textShopName = layload.findViewById<TextView>(R.id.shop_name)
        val textFreeLabel = layload.findViewById<TextView>(R.id.free_label)
        val textPepper = layload.findViewById<TextView>(R.id.pepper)
        val textSeat = layload.findViewById<TextView>(R.id.seat)

        textPepper.text = ""
        textShopName.text = resvMap?.get(SHOP_NAME)
        textFreeLabel.text = resvMap?.get(FREE_TEXT)
        textSeat.text = resvMap?.get("seat")
        // The reserve id is kept in the tag so the click listener reads it back when tapped and
        // sends it to ReserveDetailActivity.
        layload.tag = resvMap?.get(RESV_ID)
        layload.findViewById<TextView>(R.id.ticket_no_text).text = "受付番号:" + resvMap?.get(RESV_TICKET_NO)


        layload.setOnClickListener {

            var respository = IntentRespository(activity, ReserveDetailActivity::class.java)

            respository.putExtra(RESV_ID, layload.tag.toString())
            activity.startActivityForResult(respository, 0)
            // Passing 0 for both animations turns off the transition between this screen and the
            // detail screen.
            activity.overridePendingTransition( 0, 0 )

        }

        return layload
    }



    /**
     * Shows a progress dialog, sends the getMyJson body plus read_info to TOP_URL, and handles the
     * reply in the callback built below.
     */
    fun getTop() {

        val respository = HttpRespository()


        var pd = ProgressDialogFragment()
        pd.show(supportFragmentManager, TEMP_DAIALOG_TAG)

        // Gives the respository a way to close the progress dialog along with errorDialog, for
        // failures handled inside it.
        respository.setErrorDialog({ pd.close() }, errorDialog)

        val callback = respository.createCallBack { resp ->

            val strs = resp.body!!.string()
            val gson = Gson()
            val collecter = gson.fromJson(strs, TopCollecter::class.java)

            // Only an err_flg equal to OK_RESPONSE fills the screen; any other value closes the
            // progress dialog and shows errorDialog.
            if (OK_RESPONSE.equals(collecter.err_flg)) {

                // A login value of "0" with chkLogin false restarts MainActivity through
                // resterter, and the rest of this block still runs.
                if ("0".equals(collecter.login)) {
                    if (!chkLogin()) {
                        resterter(MainActivity::class.java)
                    }
                }

                val versionInfo = collecter.version
                // Runs only when android.require is "1". Example: v "300", end "33" on API 34
                // shows UpdateFragment, on API 30 shows EndFragment with the before, after, date
                // and date2 texts, and a missing or non-numeric end shows UpdateFragment; a v of
                // 252 or less, or one that is not a number, shows nothing.
                if ("1".equals(versionInfo?.get("android")?.get("require"))) {

                    val v = versionInfo?.get("android")?.get("v")?.toIntOrNull()

                    // バージョンが一致していない場合
                    if (v != null) {

                        if (v > 252) {

                            var end = versionInfo?.get("android")?.get("end")?.toIntOrNull()
                            if (end != null) {


                                if (Build.VERSION.SDK_INT >= end) {
                                    val fragment = UpdateFragment()
                                    fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)
                                } else {
                                    val fragment = EndFragment()
                                    val args = Bundle()
                                    args.putString("before", versionInfo?.get("android")?.get("before"));
                                    args.putString("after", versionInfo?.get("android")?.get("after"));
                                    args.putString("date", versionInfo?.get("android")?.get("date"));
                                    args.putString("date2", versionInfo?.get("android")?.get("date2"));
                                    fragment.setArguments(args);

                                    fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)
                                }
                            }else{
                                    val fragment = UpdateFragment()
                                    fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)
                            }


                        }

                    }
                }

                var systemStatus = collecter.system_status
                // An aos_status of "1" shows MenteFragment with the server's message.
                if ("1".equals(systemStatus?.get("aos_status"))) {

                    val fragment = MenteFragment()
                    val args = Bundle()
                    args.putString("message", systemStatus?.get("message"));
                    fragment.setArguments(args);
                    fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)
                }

                var mapResv = collecter.reserve

                this.runOnUiThread {


                    // Cleared first so each reply replaces the banners rather than appending to
                    // them.
                    findViewById<LinearLayout>(R.id.image_list).removeAllViews()

                    collecter.image?.forEach {


                            // Entries whose banner_img equals EMPTY are skipped; a "gif" extension
                            // loads through Glide with source caching and no transform, and any
                            // other loads through AsyncImgHttpRequest, which is the only branch
                            // that gets a click listener.
                            if (it.get("banner_img") != EMPTY) {


                                    var img = it.get("banner_img").toString()

                                    var bImg = Utils.getExt(img)



                                    // Inflated against reserve_area only for layout params, but
                                    // added to image_list below.
                                    var imageView =  layoutInflater.inflate(R.layout.include_banner, findViewById(R.id.reserve_area), false) as ImageView

                                    if ("gif" == bImg) {
                                        Glide.with(this)
                                            .load(resources.getString(R.string.banner_image_url) + img)
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .dontTransform()
                                            .into(imageView)
                                    }else{
                                        AsyncImgHttpRequest(imageView).execute(resources.getString(R.string.banner_image_url) + img)


                                        // When banner_url equals EMPTY, the banner gets no click
                                        // listener.
                                        if (it.get("banner_url") != EMPTY) {
                                            imageView.setOnClickListener { view ->
                                                val url: String = it.get("banner_url") as String

                                                val uri = Uri.parse( url )
                                                val intent = Intent( Intent.ACTION_VIEW, uri )
                                                startActivity( intent )
                                            }
                                        }


                                    }

                                findViewById<LinearLayout>(R.id.image_list).addView( imageView )

                            }
                    }


                findViewById<LinearLayout>(R.id.reserve_area).removeAllViews()





                    // Each of RESERVE_AT_VAL and RESERVE_TI_VAL that is present adds a card,
                    // clears its flag and shows the label; for example, a reply holding only
                    // RESERVE_TI_VAL gives one card and leaves RESERVE_AT true from onCreate.
                    if (mapResv!!.containsKey(RESERVE_AT_VAL)) {
                        findViewById<LinearLayout>(R.id.reserve_area).addView(addReserve(this, mapResv.get(RESERVE_AT_VAL)))
                        setPrefarence(RESERVE_AT, false)
                        findViewById<TextView>(R.id.reserve_info_text).visibility = View.VISIBLE
                    }
                    if (mapResv.containsKey(RESERVE_TI_VAL)) {
                        findViewById<LinearLayout>(R.id.reserve_area).addView(addReserve(this,  mapResv.get(RESERVE_TI_VAL)))
                        setPrefarence(RESERVE_TI, false)
                        findViewById<TextView>(R.id.reserve_info_text).visibility = View.VISIBLE
                    }


                    // info_cnt is stored as read_cnt; "0" hides the badge, and any other value
                    // leaves it as it is.
                    setPrefarence("read_cnt", collecter.info_cnt!!)
                    if ("0" == collecter.info_cnt) {
                        (findViewById<View>(R.id.info_batch)).visibility = View.GONE
                    }

                    // Closed only after the views are filled, then notifi runs on the UI thread.
                    pd.close()

                    notifi()

                }
                // The stored "terms" value (default "0") and the server value are compared as
                // ints; for example, stored "2" against server 3 opens PrivacyXActivity with "3",
                // and equal values open nothing.
                if (getPreBoolean(LOGIN) && collecter.terms_agreement!=null) {

                        //利用規約が更新されている場合のみ
                        if (Integer.parseInt(getPreString("terms", "0")) < Integer.parseInt(collecter.terms_agreement.toString())) {
                            var respository = IntentRespository(this, PrivacyXActivity::class.java)
                            respository.putExtra("terms_agreement", collecter.terms_agreement.toString())
                            startActivityForResult(respository, 0)
                        }

                }

            }else{
                pd.close()
                errorDialog.invoke()
            }


        }


        // The request body is the getMyJson map plus the stored read_info, serialized with Gson
        // and posted with the callback above.
        val myjson = getMyJson()
        myjson.put("read_info", getPreString("read_info"))
        val mUrl = resources.getString(R.string.TOP_URL)
        val json = Gson().toJson(myjson)
        respository.postJson(mUrl, json, callback)



    }



}
