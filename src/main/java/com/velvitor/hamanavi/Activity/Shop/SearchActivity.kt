/*
 * Shows the shop search results for a word passed in by the caller. onCreate picks the layout and
 * footer by the stored login flag, shows the word in a header, then calls getSearch. getSearch
 * keeps a progress dialog open while it posts the word with getMyJson's fields as JSON, parses the
 * reply into ListCollecter and, on the UI thread, rebuilds address_list with one row per result. A
 * failed flag closes the dialog and shows the error dialog.
 */
package com.velvitor.hamanavi.Activity.Shop

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ListCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository

import java.util.ArrayList
import java.util.HashMap

import okhttp3.Response

/**
 * PAGE_CATEGORY is passed to the footer setup so the footer knows which section this screen
 * belongs to.
 */
class SearchActivity: ParentActivity() {
    private val PAGE_CATEGORY = 2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        if (getPreBoolean(this.LOGIN)) {
            setLayout(R.layout.commons_template,  R.layout.content_address)
            footerListener(PAGE_CATEGORY)
        } else {
            setLayout(R.layout.commons_no_logintemplate,  R.layout.content_address)
            footerNoListener(PAGE_CATEGORY)
        }

        val pageTitle = findViewById<TextView>(R.id.page_title)
        pageTitle.setText(resources.getString(R.string.P7_title))


        val searchWord = intent.getStringExtra(this.SEARCH_WORD)

        val keureywordTxt = findViewById<TextView>(R.id.city_name)
        keureywordTxt.setText(resources.getString(R.string.P4_keyword_txt))

        val city_item = findViewById<View>(R.id.city_item)
        val keyReword = city_item.findViewById<TextView>(R.id.pref_name)
        keyReword.setText("「" + searchWord + "」の検索結果")


        // The SEARCH_WORD extra is required: if it is absent, searchWord is null and this cast
        // throws.
        getSearch(searchWord as String)
    }


    fun getSearch(word: String){
        val dialog = ProgressDialogFragment()
        val fm = supportFragmentManager
        dialog.show(fm, this.TEMP_DAIALOG_TAG)

        val repository= HttpRespository()
        // The error dialog handler also gets a hook that closes the progress dialog, so a failed
        // request does not leave the spinner showing.
        repository.setErrorDialog({dialog.close()},errorDialog)

        val jsonData: ArrayMap<String, String> = getMyJson()
        jsonData.put("word" ,word)

        val callback = repository.createCallBack(fun(response: Response) {
            val gson = Gson()
            // The body is read once and cannot be null here, because of the !! operator.
            val listResult: ListCollecter = gson.fromJson(response.body!!.string(), ListCollecter::class.java)

            if(this.OK_RESPONSE == listResult.err_flg) {
                // If the reply has no data, the dialog closes and the callback returns without
                // touching the list.
                val map: ArrayList<HashMap<String, String>> = listResult.data ?: return dialog.close()
                val activity = this
                activity.runOnUiThread(object: Runnable{
                    override fun run(){
                        val addressList= activity.findViewById<LinearLayout>(R.id.address_list)
                        // Clearing the list first keeps a repeat search from appending to the old
                        // rows.
                        addressList.removeAllViews()
                        for (address in map) {
                            // Inflating with the parent and false gives the row the list's layout
                            // params without attaching it. addView below attaches it.
                            val view = activity.layoutInflater.inflate(R.layout.shop_list_part,
                                    activity.findViewById<LinearLayout>(R.id.address_list), false)

                            val addressList = activity.findViewById<LinearLayout>(R.id.address_list)
                            // setList fills each row from one result map and uses the reservation
                            // and login flags and the shared click handler.
                            addressList.addView(listResult.setList(view, address,
                                    activity.getPreBoolean(activity.RESERVE_AT), activity.getPreBoolean(activity.RESERVE_TI), activity.getPreBoolean(activity.LOGIN),
                                    activity.shopClickEvent))

                        }
                    }
                } )
                dialog.close()
            }else {
                dialog.close()
                errorDialog()
            }
        });

        repository.postJson(
                resources.getString(R.string.SHOP_SEARCH_URL),
                Gson().toJson(jsonData),
                callback
        )
    }
}
