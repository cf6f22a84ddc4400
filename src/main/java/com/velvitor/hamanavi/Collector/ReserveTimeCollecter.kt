/*
 * Carries the common response fields except login, plus data mapping each string key to a list of
 * strings; all start null.
 */
package com.velvitor.hamanavi.Collector

class ReserveTimeCollecter {
    var expire:String? = null// セッションの有効期限切れ
        private set
    var datetime:String? = null// 現在日付
        private set
    var err_flg:String? = null// 0=正常 1=異常
        private set
    var msg:String? = null// メッセージ
        private set
    var data:HashMap<String,ArrayList<String>>? = null
        private set
}
