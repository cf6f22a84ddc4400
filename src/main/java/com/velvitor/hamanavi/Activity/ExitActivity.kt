/*
 * Shows the exit page and, on submit, posts the user's JSON from getMyJson to the exit URL while a
 * progress dialog is up. The response is parsed into a ColmCollecter. Only when its err_flg equals
 * OK_RESPONSE does the screen call logout2 and move on to ExitComplateActivity; any other flag
 * closes the dialog and shows the error dialog.
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository

class ExitActivity : ParentActivity() {
    /**
     * Passed to footerListener. ExitComplateActivity uses the same value 3, so both exit pages
     * show the same footer category.
     */
    private val PAGE_CATEGORY = 3

    override fun onCreate(savedInstanceState: Bundle?) {

        this.chkLogin()
        super.onCreate(savedInstanceState)
        setLayout(R.layout.commons_template, R.layout.content_exit)
        this.footerListener(PAGE_CATEGORY)
        this.findViewById<TextView>(R.id.page_title).setText(resources.getString(R.string.P17_title))



    }


    fun Tops(v: View) {
        intenter(MainActivity::class.java)

    }

    fun submit(v: View) {

        var respository: HttpRespository = HttpRespository()

        val fragment =ProgressDialogFragment()
        fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)

        // The progress dialog is closed here when the request fails, and in the callback on an
        // error flag or on success.
        respository.setErrorDialog({
            fragment.close()
        }, errorDialog)


        val callback = respository.createCallBack { it ->

            val col = Gson().fromJson(it.body!!.string(), ColmCollecter::class.java)
            if(OK_RESPONSE != col.err_flg){
                fragment.close()
                errorDialog()
                return@createCallBack
            }


            // Only logout2 is posted to the UI thread. intenter and fragment.close() below run
            // straight after, on the callback's own thread, without waiting for logout2 to finish.
            this@ExitActivity.runOnUiThread {
                logout2(v)

            }

            intenter(ExitComplateActivity::class.java)

            fragment.close()

        }






        var json = getMyJson()



        var url = resources.getString(R.string.EXIT_URL)
        var j = Gson().toJson(json)


        respository.postJson(url,j,callback)



    }
}
