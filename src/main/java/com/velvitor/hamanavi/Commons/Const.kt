/*
 * Keeps the shared string keys and codes in one place. The keys index the string maps the
 * collectors carry; ListCollecter.setList, for one, reads SHOP_ID and SHOP_NAME from its row map
 * and passes them to prefClick. Changing a value here changes the key every user of it looks up.
 */
package com.velvitor.hamanavi.Commons

object Const {
    // 応答
    val OK_RESPONSE = "0"
    /**
     * NG_RESPONSE "1" matches the error value of the collectors' err_flg, as OK_RESPONSE "0"
     * matches the normal one.
     */
    val NG_RESPONSE = "1"

    // ID
    val ID = "id"
    // 店舗ＩＤ
    val SHOP_ID = "shop_id"
    // 店舗名
    val SHOP_NAME = "shop_name"
    // 店舗順位
    val SHOP_COUNT = "shop_count"
    // 予約のリスト番号
    val TICKET_NO = "ticket_no"
    // 予約時に登録した表示番号
    val CALL_MAIL_NUM = "call_mail_num"
    val PEPPER_CODE = "pepper_code"
    val PEPPER_TEXT = "pepper_text"

    // アトム対応店舗かどうかのﾌﾗｸﾞ
    val RESERVE_AT = "reserve_at"

    // 時間帯対応店舗かどうかのﾌﾗｸﾞ
    val RESERVE_TI = "reserve_ti"

    // 店舗のﾌﾘｰﾜｰﾄﾞ
    val FREE_TEXT = "free_text"

    // 予約ID
    val RESV_ID = "resv_id"
    // 予約番号の受付番号
    val RESV_NUM = "resv_num"
    // 予約日
    val RESV_DATE = "resv_date"
    // 時間帯予約時間
    val RESV_TIME = "resv_time"
    // 座席の位置
    val RESV_SEAT_TYPE = "resv_seat_type"

    val RESV_TICKET_NO = "resv_ticket_no"
    val RESV_KIND = "resv_kind"
    val RESV_TYPE = "resv_type"

    // 市区町村
    val CITY = "city"

    // 都道府県
    val PREF = "pref"

    // android専用の定数枠
    val LOGIN = "Login"
    val EMPTY = ""
    val SPACE = ""

    // 検索ワード
    val SEARCH_WORD = "search_word"

    // tag
    val TEMP_DAIALOG_TAG = "temp" // 一時的なフラグメント名の登録
}
