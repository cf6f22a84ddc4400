/*
 * Base class for the app's dialogs. show() adds the fragment without a tag, and close() uses the
 * paused and dismissPending flags so that a close requested after onPause is carried out in the
 * next onStart.
 */
package com.velvitor.hamanavi.Dialog

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class ParentDialogFragment : DialogFragment() {
    protected var paused = false
    protected var dismissPending = false

    fun myDismiss(){
        dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, null)
        // Allowing state loss lets show() run after the activity has saved its state without
        // throwing.
        transaction.commitAllowingStateLoss()
    }
    open fun close(v: View) {
        close();
    }
    // While paused, dismissal is deferred until the next onStart.
    open fun close() {
        if (!paused)
            myDismiss()
        else
            dismissPending = true
    }
    override fun onPause() {

        super.onPause()

        paused = true
    }
    override fun onStart() {

        super.onStart()
        if (dismissPending)
            myDismiss()

        // Both flags are reset on every start, so a deferred dismiss fires only once.
        dismissPending = false
        paused = false
    }
}
