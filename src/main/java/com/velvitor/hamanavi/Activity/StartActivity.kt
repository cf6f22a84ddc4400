/*
 * Forwards straight to InitActivity through the parent's intenter, with no layout of its own.
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle

class StartActivity : ParentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intenter(InitActivity::class.java);
    }
}
