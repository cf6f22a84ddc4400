/*
 * Offers an error-log entry point whose body is empty, so calls record nothing.
 */
package com.velvitor.hamanavi.Commons

object Logs {

    //エラーログ
    fun e(tag: String, msg: String?) {
    }
}
