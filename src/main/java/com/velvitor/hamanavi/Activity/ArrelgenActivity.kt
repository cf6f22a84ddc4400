/*
 * Declares an activity that adds nothing of its own and takes all its behaviour from
 * ParentActivity.
 */
package com.velvitor.hamanavi.Activity

class ArrelgenActivity : ParentActivity()
