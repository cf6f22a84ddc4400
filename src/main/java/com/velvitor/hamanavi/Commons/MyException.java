/*
 * An exception that can show ErrorDialogFragment. viewErrorDialog needs Myhamanavi.getAppContext()
 * to return a FragmentActivity, or the cast throws ClassCastException.
 */
package com.velvitor.hamanavi.Commons;

import androidx.fragment.app.FragmentActivity;

import com.velvitor.hamanavi.Dialog.ErrorDialogFragment;
import com.velvitor.hamanavi.Myhamanavi;

/**
 * カスタムエクセプション
 */
public class MyException extends Exception {

    /**
     * エラーダイアログ
     */
    public void viewErrorDialog(){

        ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.show(((FragmentActivity)Myhamanavi.getAppContext()).getSupportFragmentManager(),"");

    }
}
