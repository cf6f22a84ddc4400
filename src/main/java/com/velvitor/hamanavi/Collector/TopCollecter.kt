/*
 * Carries the top response: the common fields, terms_agreement and info_cnt as strings, nested
 * string maps for system_status, version and reserve, and an image list of maps. Every property
 * starts null and has a private setter.
 */
package com.velvitor.hamanavi.Collector

class TopCollecter {
    var expire:String? = null// セッションの有効期限切れ
        private set
    var login:String? = null// true=ログイン済み、false=まだログインしていない
        private set
    var err_flg:String? = null// 0=正常 1=異常
        private set
    var msg:String? = null// メッセージ
        private set
    var terms_agreement:String? = null// 利用規約への接続可否
        private set
    var info_cnt:String? = null// INFO情報の件数
        private set
    var system_status:HashMap<String,String>? = null
        private set
    var version:HashMap<String,HashMap<String,String>>? = null
        private set
    var image:ArrayList<HashMap<String,String>>? = null
        private set
    var reserve:HashMap<String,HashMap<String,String>>? = null
        private set
    var datetime:String? = null// 現在日付
        private set

}
