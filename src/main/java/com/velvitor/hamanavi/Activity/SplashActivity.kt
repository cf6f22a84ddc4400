/*
 * Does nothing beyond the parent's setup; it sets no layout of its own.
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle

class SplashActivity : ParentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
