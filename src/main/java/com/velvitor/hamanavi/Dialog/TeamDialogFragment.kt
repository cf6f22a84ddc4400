/*
 * Shows a terms dialog that cannot be dismissed by back or an outside tap, and on OK posts the
 * agreed terms value to the server. Tapping dialog_text3 opens PrivacyActivity with a "team" flag.
 * agree() feeds setTerm, which adds terms_agreement to the activity's JSON from getMyJson(),
 * serializes it with Gson and posts it to TERM_URL. The callback then passes the same value to
 * ParentActivity.setTerm. Subclasses can change the layout and what agree() sends, and the close
 * and cancel hooks are no-ops here.
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import com.google.gson.Gson
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Activity.PrivacyActivity
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository

open class TeamDialogFragment : ParentDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity!!)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.findViewById<TextView>(R.id.dialog_text3)

                .setOnClickListener {
                    val i = Intent(activity!!, PrivacyActivity::class.java)
                    i.putExtra("team", true)
                    // Started from the fragment, so any result goes to this fragment's
                    // onActivityResult; overridePendingTransition(0, 0) turns off the transition
                    // animation.
                    startActivityForResult(i, 0)
                    activity!!.overridePendingTransition(0, 0)
                }

        // OK ボタンのリスナ
        dialog.findViewById<TextView>(R.id.ok)
                .setOnClickListener {
                    agree()
                    // super.close() is needed because this class's own close() does nothing.
                    super.close()
                }

        // Together with the next line this blocks both back-press and outside-tap dismissal, and
        // onCancel is a no-op as well.
        setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    protected open val layout = R.layout.dialog_teams

    /**
     * By default this sends the terms integer resource as a decimal string, so 3 becomes "3".
     */
    protected open fun agree() = setTerm(resources.getInteger(R.integer.terms).toString())

    fun setTerm(terms_agreement : String) {
        val respository = HttpRespository()
        // Taken as a local so the callback uses this activity reference instead of reading
        // activity again when it runs.
        val myactivity = activity
        val callback = respository.createCallBack {
            (myactivity as ParentActivity).setTerm(terms_agreement)
        }
        val myJson = (activity as ParentActivity).getMyJson()
        // The value goes in as a string next to the fields from getMyJson(), for example
        // "terms_agreement":"3".
        myJson.put("terms_agreement", terms_agreement)
        val url = resources.getString(R.string.TERM_URL)
        val json = Gson().toJson(myJson)
        respository.postJson(url, json, callback)
    }

    //NOOP

    override fun close() = Unit

    override fun close(v: View) = Unit

    override fun onCancel(dialog: DialogInterface) = Unit
}
