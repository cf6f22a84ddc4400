/*
 * Shows a fixed connection-error dialog, locked to portrait with no title bar, whose title and
 * body come from string resources. It has no buttons. When the user cancels it, for example with
 * the back key, onCancel relaunches MainActivity without a transition animation.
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
import com.velvitor.hamanavi.Activity.MainActivity
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.IntentRespository

class ErrorDialogFragment : ParentDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity as Context)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_error)

        val title = dialog.findViewById<View>(R.id.error_title) as TextView
        title.text = getString(R.string.error)

        val body = dialog.findViewById<View>(R.id.error_body) as TextView
        body.text = getString(R.string.error_connection)

        return dialog
    }
    override fun onCancel(dialog: DialogInterface) {

        super.onCancel(dialog)
        var intent_: Intent
        // IntentRespository is built from the activity and the target class, and the result is
        // used as the Intent to start.
        intent_ = IntentRespository(activity!!, MainActivity::class.java)
        startActivityForResult(intent_, 0)
        // Passing 0 for both arguments removes the enter and exit animations.
        activity!!.overridePendingTransition(
            0,
            0
        )
    }
}
