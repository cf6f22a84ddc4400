/*
 * Holds the common response fields as nullable strings plus one string map in data;
 * ShopDetailCollecter extends this open class to add its list.
 */
package com.velvitor.hamanavi.Collector

open class ColmCollecter {
    // 共通戻り値
    var expire:String? = null// セッションの有効期限切れ
        private set
    var login: String? = null// true=ログイン済み、false=まだログインしていない
        private set
    var datetime: String? = null// 現在日付
        private set
    var err_flg: String? = null// 0=正常 1=異常
        private set
    var msg: String? = null// メッセージ
        private set
    var data:HashMap<String,String>? = null
        private set
}
