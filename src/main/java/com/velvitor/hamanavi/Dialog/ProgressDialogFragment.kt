package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import com.velvitor.hamanavi.R

/**
 * Shown while a request is under way; only close() takes it away.
 */
class ProgressDialogFragment : ParentDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.my_progressbar)
        setCancelable(false)
        return dialog
    }

    /**
     * Callable from HTTP threads: the dismissal is posted to the main thread, where it runs after
     * the transaction that show() committed.
     */
    override fun close() {
        Handler(Looper.getMainLooper()).post {
            if (isAdded) super.close()
        }
    }
}
