/*
 * Declares a single no-argument callback, ok, for implementers to receive.
 */
package com.velvitor.hamanavi.Dialog

interface DialogCallBack {
    fun ok()
}
