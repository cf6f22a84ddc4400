/*
 * Shows a closing dialog whose body text is filled from four fragment arguments, with one label
 * that opens the web URL. The close label, dismissal, cancellation and both close overrides all go
 * through gotoStore. gotoStore backgrounds the task, finishes the activity and calls System.exit,
 * so leaving this dialog by any of these paths ends the process.
 */
package com.velvitor.hamanavi.Dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.velvitor.hamanavi.R

class EndFragment : ParentDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val dialog = Dialog(activity as Context)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_end)
        // Placeholders are replaced as plain substrings, so "date2" must be replaced before
        // "date"; otherwise a date of "5/1" would turn "date2" into "5/12". A missing argument
        // becomes the text "null", and every occurrence of the words before and after in the
        // template is replaced too.
        var body  = getString(R.string.end_contents)
            .replace("before", requireArguments().getString("before").toString())
            .replace("after", requireArguments().getString("after").toString())
            .replace("date2", requireArguments().getString("date2").toString())
            .replace("date", requireArguments().getString("date").toString())
        val title = dialog.findViewById<View>(R.id.howtoText1) as TextView
        title.text = body
        val title2 = dialog.findViewById<View>(R.id.howtoText2) as TextView
        // Opens R.string.web_url with ACTION_VIEW, which leaves the choice of app to the system.
        title2.setOnClickListener{
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.web_url))
                )
            )
        }

        val close = dialog.findViewById<View>(R.id.dialog_close) as TextView
        close.setOnClickListener { gotoStore() }
        dialog.setOnDismissListener{ gotoStore() }
        dialog.setOnCancelListener{ gotoStore() }

        dialog.window!!.attributes.width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        return dialog
    }
    // Sends the app to the background and terminates the process.
    fun gotoStore() {
        requireActivity().moveTaskToBack(true);
        requireActivity().finish()
        System.exit(0);
        super.close()
    }
    /**
     * Both close variants run gotoStore first, so the parent's deferred-dismiss logic never
     * postpones the exit.
     */
    override fun close(v: View) {
        gotoStore()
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
