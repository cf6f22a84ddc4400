/*
 * Shows a title-less confirmation dialog from the dialog_select layout and locks the host activity
 * to portrait. The OK view calls ok() on the activity, cast to DialogCallBack, and then closes;
 * the other view only closes.
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import com.velvitor.hamanavi.R

class SelectDialogFragment : ParentDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity!!)
        // requestFeature must run before setContentView, or the window throws once content has
        // been added.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_select)
        // OK ボタンのリスナ
        dialog.findViewById<TextView>(R.id.ok).setOnClickListener {
            (activity as DialogCallBack).ok()
            super.close()
        }
        // Nothing is reported to the activity on this path; the dialog just closes.
        dialog.findViewById<TextView>(R.id.ng)
                .setOnClickListener { super.close() }
        return dialog

    }
}
