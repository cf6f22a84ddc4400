/*
 * Shows a terms-agreement dialog that cannot be dismissed and sends the user's answer to the
 * server. onCreate passes the terms_agreement extra from the launching intent to
 * TeamDialogFragmentX through its arguments. setTermer posts the value with the common request
 * JSON to TERM_URL. When the callback fires, it hands the same value to setTerm.
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle
import com.google.gson.Gson
import com.velvitor.hamanavi.Dialog.TeamDialogFragmentX
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import okhttp3.Callback

class PrivacyXActivity : ParentActivity() {
    private val PAGE_CATEGORY = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(R.layout.commons_privacyx2, R.layout.content_privacy2)
        val fragment = TeamDialogFragmentX()
        val bundle = Bundle()
        bundle.putString("terms_agreement", intent.getStringExtra("terms_agreement"))
        fragment.arguments = bundle
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)
    }
    fun setTermer(terms_agreement: String) {
        var repository = HttpRespository()
        // The callback lambda never reads the response. It passes on the value given to setTermer,
        // whatever the server returned.
        var callbacks: Callback = repository.createCallBack {
            setTerm(terms_agreement)
        }
        var postJson = getMyJson()
        postJson.put("terms_agreement", terms_agreement);
        var url: String = resources.getString(R.string.TERM_URL)
        var json: String = Gson().toJson(postJson)
        repository.postJson(url, json, callbacks)
    }

}
