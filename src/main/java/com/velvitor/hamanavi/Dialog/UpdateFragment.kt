/*
 * Shows an update prompt that sends the user to the app's store listing however it is left.
 * Tapping dialog_box, dismissing, cancelling and calling either close() overload all run
 * gotoStore(). That method first tries a market: URI and falls back to the web store page when no
 * activity can handle it. The dialog is title-less, forced to portrait and sized to 90% of the
 * screen width.
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvitor.hamanavi.R

class UpdateFragment : ParentDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity!!)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update)
        // Any tap, dismiss or cancel leads to the store page
        dialog.findViewById<ConstraintLayout>(R.id.dialog_box)
                .setOnClickListener { gotoStore() }
        dialog.setOnDismissListener { gotoStore() }
        dialog.setOnCancelListener { gotoStore() }
        // For example, a 1080-pixel-wide screen gives (1080 * 0.9).toInt() = 972 pixels.
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog.window!!.attributes.width = width
        return dialog
    }

    fun gotoStore() {
        // ActivityNotFoundException means no installed app handles market: URIs, so the https page
        // is opened instead.
        try {
            startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.velvitor.hamanavi")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.velvitor.hamanavi")))
        }
    }

    override fun close(v: View) {
        gotoStore()
        // The store page is launched before the parent's close handling runs.
        super.close(v)
    }

    override fun close() {
        gotoStore()
        super.close()
    }

    override fun onCancel(dialog: DialogInterface) {
        gotoStore()
        super.onCancel(dialog)
    }
}
