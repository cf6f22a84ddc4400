/*
 * Carries the common response fields plus a string-to-integer map in data, an integer week and a
 * string map of shop values; all start null with private setters.
 */
package com.velvitor.hamanavi.Collector

class ReserveDateCollecter {
    var expire:String? = null// セッションの有効期限切れ
        private set
    var login:String? = null// true=ログイン済み、false=まだログインしていない
        private set
    var datetime:String? = null// 現在日付
        private set
    var err_flg:String? = null// 0=正常 1=異常
        private set
    var msg:String? = null// メッセージ
        private set
    var data:HashMap<String,Int>? = null
        private set
    var week:Int? = null
        private set
    var shopData:HashMap<String,String>? = null
        private set
}
