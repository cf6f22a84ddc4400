/*
 * Shows a portrait-locked detail dialog at 90% of the screen width. The detailText argument is
 * rendered as HTML in the text view, and the Images argument is handed to an AsyncImgHttpRequest
 * bound to the image view. The close label dismisses the dialog through the parent's pause-aware
 * close().
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.velvitor.hamanavi.AsyncImgHttpRequest
import com.velvitor.hamanavi.R

class MenuDialogFragment : ParentDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity as Context)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.menu_progressbar)

        val textView = dialog.findViewById<View>(R.id.dialog_text) as TextView
        // Tags in detailText become styled spans instead of appearing as literal markup.
        textView.text = Html.fromHtml(arguments?.getString("detailText"))

        val imageView = dialog.findViewById<View>(R.id.dialog_image) as ImageView
        val asyncImg = AsyncImgHttpRequest(imageView)
        // execute receives null when the arguments bundle or the Images key is missing.
        asyncImg.execute(arguments?.getString("Images"))

        val close = dialog.findViewById<View>(R.id.dialog_close) as TextView
        close.setOnClickListener { close() }

        dialog.window!!.attributes.width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        return dialog
    }
}
