/*
 * Shows one news item fetched from the server. onCreate reads the item id from the launching
 * intent and closes the screen when the id is absent. Otherwise getInfo opens a progress dialog
 * and posts the id with the common request JSON. It then fills the date, body, title and link
 * views from the response's data map on the UI thread. On the paths shown, the dialog is closed on
 * success, on an error flag, or by the repository's error handler.
 */
package com.velvitor.hamanavi.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import okhttp3.Callback

class NewsActivity : ParentActivity() {
    /**
     * Footer category handed to footerListener; the other screens here pass the same value, 1.
     */
    private val PAGE_CATEGORY = 1
    /**
     * These four strings are the keys looked up in the response's data map.
     */
    private val string_info_url: String = "info_url"
    private val string_info_title: String = "info_title"
    private val string_info_content: String = "info_content"
    private val string_view_start_day: String = "view_start_day"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(R.layout.commons_template, R.layout.content_news)
        super.footerListener(PAGE_CATEGORY)
        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.P14_labelx1)
        // The id extra is set by the launching screen; without it there is nothing to load, so the
        // screen finishes.
        val id = intent.getStringExtra("id")
        if( id == null ){
            finish()
        }else{
            this.getInfo(id)
        }
    }


    /**
     * The callback is built before the request because postJson takes it as an argument. The
     * dialog is shown first so it covers the whole request.
     */
    fun getInfo( id: String )
    {
        var repository = HttpRespository()
        var pd = ProgressDialogFragment()
        // The progress dialog is closed by the error handler below, on an error flag, or after the
        // views are filled on success.
        pd.show(supportFragmentManager, TEMP_DAIALOG_TAG)
        var closeDialog  = {
            pd.close()
        }
        repository.setErrorDialog( closeDialog ,errorDialog )
        var callbacks: Callback =repository.createCallBack(){
            // The body is read once as a string and parsed with Gson into ColmCollecter, whose
            // err_flg and data drive the branches below.
            var res: String= it.body!!.string()
            val colmser = Gson().fromJson(res, ColmCollecter::class.java)
            // The views are filled only when err_flg equals OK_RESPONSE; any other flag closes the
            // dialog and shows the error dialog.
            if(OK_RESPONSE == colmser.err_flg){
                var colmlist =  colmser.data
                // View changes must run on the main thread, so the update is posted there from the
                // response callback.
                runOnUiThread {
                    colmlist?.let {
                        findViewById<TextView>(R.id.date).setText(colmlist[string_view_start_day])
                        findViewById<TextView>(R.id.body).setText(colmlist[string_info_content])
                        findViewById<TextView>(R.id.new_title).setText(colmlist[string_info_title])
                        // The link row is shown and made clickable only when info_url is not the
                        // empty string. Otherwise its visibility stays as the layout sets it.
                        if(""!=colmlist[string_info_url]){
                            findViewById<TextView>(R.id.urls).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.urls).setOnClickListener{
                                // ACTION_VIEW lets whichever app handles the URI, such as a
                                // browser, open the link.
                                val uri = Uri.parse(colmlist[string_info_url] as String)
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                startActivity(intent)
                            }
                        }
                    }
                    // This close sits inside the posted block, so the dialog stays up until the
                    // views are filled, and it also runs when data is null.
                    pd.close()
                }
            } else {
                pd.close()
                errorDialog()
            }
        }
        var postJson = getMyJson()
        // The request body is the shared JSON from getMyJson with info_id added, for example
        // info_id "42" for an id extra of "42".
        postJson.put("info_id",id)
        var url: String = resources.getString(R.string.INFO_URL_DETAIL)
        var json: String = Gson().toJson(postJson)
        repository.postJson(url, json, callbacks)

    }
}
