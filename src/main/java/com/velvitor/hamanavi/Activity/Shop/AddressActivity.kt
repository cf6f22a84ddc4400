/*
 * Lists the shops for one city. onCreate picks the logged-in or logged-out template from the LOGIN
 * preference, fills the header from intent extras, then calls getAdress with the PREF and CITY
 * extras. getAdress posts the two codes to the city endpoint behind a progress dialog and, on a
 * successful reply, rebuilds the address_list container with one inflated row per returned entry,
 * each filled by the reply's own setList. A failed reply closes the dialog and shows the
 * activity's error dialog instead.
 */
package com.velvitor.hamanavi.Activity.Shop

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Collector.ListCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.R

class AddressActivity : ParentActivity() {
    private val PAGE_CATEGORY = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No login check ends this screen; the LOGIN flag only chooses the template and footer
        // variant.
        if (this.getPreBoolean(LOGIN)) {
            this.setLayout(R.layout.commons_template, R.layout.content_address)
            super.footerListener(PAGE_CATEGORY)
        } else {
            this.setLayout(R.layout.commons_no_logintemplate, R.layout.content_address)
            super.footerNoListener(PAGE_CATEGORY)
        }

        val pageTitle = this.findViewById<TextView>(R.id.page_title)
        pageTitle.text = this.resources.getString(R.string.P8_title)

        // A count extra of "12" shows as "(12)"; a missing extra shows as "(null)" through
        // Kotlin's nullable string concatenation.
        val cntStr = "(" + this.intent.getStringExtra("count") + ")"
        this.findViewById<View>(R.id.city_item)
            .findViewById<TextView>(R.id.pref_count).text = cntStr

        this.findViewById<View>(R.id.city_item)
            .findViewById<TextView>(R.id.pref_name).text = this.intent.getStringExtra(CITY)

        this.findViewById<TextView>(R.id.city_name).text = this.intent.getStringExtra(PREF)
        // Both extras must be present: the !! throws before any request is made if either is
        // missing.
        this.getAdress(this.intent.getStringExtra(PREF)!!, this.intent.getStringExtra(CITY)!!)
    }


    fun getAdress(prefCd: String, cityCd: String) {
        val fragment = ProgressDialogFragment()
        fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)

        val httpRespository = HttpRespository()
        httpRespository.setErrorDialog({
            fragment.close()
        }, this.errorDialog)
        val callBack = httpRespository.createCallBack { response ->
            val res: String = response.body!!.string()
            val resData: ListCollecter = Gson().fromJson(res, ListCollecter::class.java)
            if (OK_RESPONSE == resData.err_flg) {
                val data = resData.data
                data?.let {
                    this@AddressActivity.runOnUiThread {
                        // Clearing first keeps rows from an earlier load from being duplicated
                        // when getAdress runs again.
                        this@AddressActivity.findViewById<LinearLayout>(R.id.address_list)
                            .removeAllViews()
                        for (d in data) {
                            // attachToRoot is false so the row gets the container's layout params
                            // without being added yet; addView below attaches it once setList has
                            // filled it.
                            val plt =
                                this@AddressActivity.layoutInflater.inflate(
                                    R.layout.shop_list_part,
                                    this@AddressActivity.findViewById<LinearLayout>(R.id.address_list),
                                    false
                                )
                            this@AddressActivity.findViewById<LinearLayout>(R.id.address_list)
                                .addView(
                                    resData.setList(
                                        plt,
                                        d,
                                        this@AddressActivity.getPreBoolean(RESERVE_AT),
                                        this@AddressActivity.getPreBoolean(RESERVE_TI),
                                        this@AddressActivity.getPreBoolean(LOGIN),
                                        this@AddressActivity.shopClickEvent
                                    )
                                )
                        }
                    }
                }
                // This close runs right after the row-building work is posted, not after it
                // finishes; with null data the dialog just closes and the list keeps its old rows.
                fragment.close()
            } else {
                fragment.close()
                this@AddressActivity.errorDialog()
            }
        }
        val myJson = this.getMyJson()
        myJson["pref_cd"] = prefCd
        myJson["city_cd"] = cityCd

        val url = this.resources.getString(R.string.CITY_URL)
        val param = Gson().toJson(myJson)

        httpRespository.postJson(url, param, callBack)
    }
}
