/*
 * Shows a portrait-locked review prompt at 95% of the screen width with three choices. ok and ng2
 * both store the "review" preference as true through the host ParentActivity and then close. ok
 * also calls onFragmentResult, so its host must be a ReserveCompleteActivity. ng only closes and
 * leaves the preference untouched.
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Activity.Reserve.ReserveCompleteActivity
import com.velvitor.hamanavi.R

class ReviewDialogFragment : ParentDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity as Context)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_review)

        val ok = dialog.findViewById<View>(R.id.ok) as TextView
        ok.setOnClickListener {
            (activity as ParentActivity).setPrefarence(
                "review",
                true
            )
            // close() runs before onFragmentResult. If the fragment is paused, the dismissal is
            // only deferred, but the host callback still fires immediately.
            close()
            (activity as ReserveCompleteActivity).onFragmentResult()
        }

        val ng2 = dialog.findViewById<View>(R.id.ng2) as TextView
        ng2.setOnClickListener {
            (activity as ParentActivity).setPrefarence(
                "review",
                true
            )
            close()
        }

        val ng = dialog.findViewById<View>(R.id.ng) as TextView
        ng.setOnClickListener { close() }
        dialog.window!!.attributes.width = (resources.displayMetrics.widthPixels * 0.95).toInt()

        return dialog
    }
}
