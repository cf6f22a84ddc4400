/*
 * Shows a portrait-locked how-to dialog with no title bar, sized to 90% of the screen width. Both
 * the close label and the dialog_box container dismiss it through ParentDialogFragment.close,
 * which defers the dismissal while the fragment is paused.
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvitor.hamanavi.R

class HowtoFragment : ParentDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity as Context)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_useto_favorite)

        val close = dialog.findViewById<View>(R.id.dialog_close) as TextView
        close.setOnClickListener { close() }
        val close2 = dialog.findViewById<View>(R.id.dialog_box) as ConstraintLayout
        close2.setOnClickListener { close() }

        // For example, a 720-pixel-wide screen gives a 648-pixel-wide window.
        dialog.window!!.attributes.width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        return dialog
    }
}
