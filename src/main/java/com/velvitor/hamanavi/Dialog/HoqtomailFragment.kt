/*
 * Shows a portrait-locked mail-inquiry dialog at 90% of the screen width. Tapping the close label
 * or the dialog_box layout closes it through the parent's pause-aware close(). Tapping the
 * howtoText2 label copies R.string.Q2_label2 to the clipboard as plain text and shows a short
 * Japanese toast confirming the copy.
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvitor.hamanavi.R

class HoqtomailFragment : ParentDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity as Context)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_mail_inq)

        val close = dialog.findViewById<View>(R.id.dialog_close) as TextView
        close.setOnClickListener { close() }
        val close2 = dialog.findViewById<View>(R.id.dialog_box) as ConstraintLayout
        close2.setOnClickListener { close() }

        dialog.window!!.attributes.width = (resources.displayMetrics.widthPixels * 0.9).toInt()

        val copyLabel = dialog.findViewById<View>(R.id.howtoText2) as TextView
        copyLabel.setOnClickListener {
            // The application context is used for both the clipboard service and the toast, so
            // neither is tied to the activity.
            val cm = activity!!.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            // クリップデータを設定
            val clipData = ClipData.newPlainText("label", getString(R.string.Q2_label2))
            // setPrimaryClip replaces whatever was on the clipboard before.
            cm.setPrimaryClip(clipData)

            Toast.makeText(activity!!.applicationContext, "テキストをコピーしました", Toast.LENGTH_SHORT).show();
        }
        return dialog
    }
}
