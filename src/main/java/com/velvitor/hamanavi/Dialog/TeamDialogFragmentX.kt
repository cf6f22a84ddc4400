package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import com.velvitor.hamanavi.Activity.PrivacyActivity
import com.velvitor.hamanavi.Activity.PrivacyXActivity
import com.velvitor.hamanavi.R

/**
 * The updated terms, for PrivacyXActivity. Only the OK button closes it; agreeing hands the
 * "terms_agreement" argument to the host's setTermer.
 */
class TeamDialogFragmentX : ParentDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity!!)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_teams2)
        dialog.findViewById<TextView>(R.id.dialog_text3)
                .setOnClickListener {
                    val i = Intent(activity!!, PrivacyActivity::class.java)
                    i.putExtra("team", true)
                    startActivityForResult(i, 0)
                    activity!!.overridePendingTransition(0, 0)
                }

        // OK ボタンのリスナ
        dialog.findViewById<TextView>(R.id.ok)
                .setOnClickListener {
                    (activity as PrivacyXActivity).setTermer(arguments!!.getString("terms_agreement").toString())
                    super.close()
                }

        setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    //NOOP

    override fun close() = Unit

    override fun close(v: View) = Unit

    override fun onCancel(dialog: DialogInterface) = Unit
}
