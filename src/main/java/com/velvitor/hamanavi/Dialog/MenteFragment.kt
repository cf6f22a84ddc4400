/*
 * Shows a portrait-locked maintenance dialog that displays the message argument and that the user
 * cannot cancel. Cancel is disabled, outside touches are ignored, and close, close(View) and
 * onCancel are overridden to do nothing. The dialog_text3 label's handler sends the task to the
 * back, finishes the activity and dismisses the dialog.
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.velvitor.hamanavi.Activity.PrivacyActivity
import com.velvitor.hamanavi.R

class MenteFragment : ParentDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity as Context)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_mente)

        val textView = dialog.findViewById<View>(R.id.dialog_text2) as TextView
        // If the arguments bundle or the message key is missing, the text is set to null and the
        // view shows nothing.
        textView.text = arguments?.getString("message")

        val textView2 = dialog.findViewById<View>(R.id.dialog_text3) as TextView
        textView2.setOnClickListener {
            val mIntent = Intent(activity!!, PrivacyActivity::class.java)
            mIntent.putExtra("team", true)
            startActivityForResult(mIntent, 0)
            activity!!.overridePendingTransition(
                0,
                0
            )
        }
        textView2.setOnClickListener{
            activity!!.moveTaskToBack(true);
            activity!!.finish()
            // super.close() reaches ParentDialogFragment's close, which still dismisses; this
            // class's own close is empty.
            super.close()
        }
        // setCancelable(false) on the fragment blocks cancelling with the back key, and
        // setCanceledOnTouchOutside handles outside taps separately.
        setCancelable(false)
        dialog.setCanceledOnTouchOutside(false);

        return dialog
    }
    override fun close(v: View) {
    }
    override fun onCancel(dialog: DialogInterface) {
    }
    override fun close() {
    }
}
