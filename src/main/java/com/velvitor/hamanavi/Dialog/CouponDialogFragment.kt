/*
 * Builds a portrait-locked coupon dialog with no title bar. Its close label dismisses it through
 * the parent's pause-aware close(). The window is 95% of the screen width, and its height is
 * capped at 95% of the screen height only when the measured content would be taller.
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.velvitor.hamanavi.R

class CouponDialogFragment : ParentDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity as Context)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.coupon_dialog)

        val close = dialog.findViewById<View>(R.id.dialog_close) as TextView
        close.setOnClickListener { close() }

        // For example, a 1080-pixel-wide screen gives a 1026-pixel-wide window.
        dialog.window!!.attributes.width = (resources.displayMetrics.widthPixels * 0.95).toInt()
        // The content's height at that width; the window's own height is still WRAP_CONTENT here.
        dialog.window!!.decorView.measure(View.MeasureSpec.makeMeasureSpec(dialog.window!!.attributes.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        // With heightPixels of 2000 the cap is 1900, so content measuring 2100 is clamped to 1900
        // while content measuring 1500 leaves the height wrapping.
        if (dialog.window!!.decorView.measuredHeight > (resources.displayMetrics.heightPixels * 0.95).toInt())
            dialog.window!!.attributes.height = ((resources.displayMetrics.heightPixels * 0.95).toInt())

        return dialog
    }
}
