/*
 * Fills one shop row from a string map: setList writes the texts, shows the favorite icons only
 * for a logged-in user, and builds the wait line. Its three click targets each call the caller's
 * prefClick with the shop id, the shop name and the activity class to open. Visibility is set in
 * layers: first from the reserve_at and reserve_ti arguments, then overridden by the map's
 * resv_stop_flg and shop_sys_run_flg.
 */
package com.velvitor.hamanavi.Collector

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvitor.hamanavi.Activity.Reserve.AtomReserveActivity
import com.velvitor.hamanavi.Activity.Reserve.TimeReserveActivity
import com.velvitor.hamanavi.Activity.Shop.ShopDetailActivity
import com.velvitor.hamanavi.Commons.Const
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Myhamanavi
import com.velvitor.hamanavi.R

class ListCollecter {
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
    var data:ArrayList<HashMap<String,String>>? = null
        private set

    /**
     * Changes the passed view in place and returns that same view; colm is only read, and a
     * missing key gives a null text.
     */
    fun setList(view:View,colm:HashMap<String,String>,reserve_at:Boolean,reserve_ti:Boolean,login:Boolean, prefClick:(shop_id:String?, shop_name:String?, intent_class: Class<*>)->Unit): View{
        val ctx = Myhamanavi.getAppContext()
        view.findViewById<TextView>(R.id.shop_name).text = colm[Const.SHOP_NAME]
        view.findViewById<TextView>(R.id.shop_freeword).text = colm["shop_freeword"]
        // The shop id tag is set even when login is false, and in that case favorite_box keeps
        // whatever visibility the view already had.
        view.findViewById<ConstraintLayout>(R.id.favorite_box).tag = colm[Const.SHOP_ID]
        if(login){
            view.findViewById<ConstraintLayout>(R.id.favorite_box).visibility = View.VISIBLE
            // Any present favorite_flg, even "0", counts as a favorite and shows favorite_out.
            if(colm["favorite_flg"] != null) {
                view.findViewById<ImageView>(R.id.favorite_in).visibility = View.GONE
                view.findViewById<ImageView>(R.id.favorite_out).visibility = View.VISIBLE
            }else{
                view.findViewById<ImageView>(R.id.favorite_out).visibility = View.GONE
                view.findViewById<ImageView>(R.id.favorite_in).visibility = View.VISIBLE
            }
        }
        // A missing shop_wait_num is joined as the literal text "null" ahead of the label and the
        // formatted api_call_time.
        var wait = colm["shop_wait_num"] + ctx.getString(R.string.P10_label5) + Utils.HHmm(colm["api_call_time"]) // 待ち時間
        view.findViewById<TextView>(R.id.wait).text = wait
        // Each listener looks up SHOP_ID and SHOP_NAME when it is clicked, so it reads colm as it
        // is then, not as it was here.
        view.findViewById<ImageView>(R.id.atom_btn).setOnClickListener {
            prefClick(colm[Const.SHOP_ID], colm[Const.SHOP_NAME],AtomReserveActivity::class.java)}
        view.findViewById<ImageView>(R.id.time_btn).setOnClickListener {
            prefClick(colm[Const.SHOP_ID], colm[Const.SHOP_NAME],TimeReserveActivity::class.java)}
        view.findViewById<ConstraintLayout>(R.id.shop_list).setOnClickListener {
            prefClick(colm[Const.SHOP_ID], colm[Const.SHOP_NAME], ShopDetailActivity::class.java)}
        // アトムが空いているかいないか
        if(reserve_at)view.findViewById<ImageView>(R.id.atom_btn).visibility = View.VISIBLE
        else view.findViewById<ImageView>(R.id.atom_btn).visibility = View.INVISIBLE
        // 時間帯予約の空があるかないか
        if(reserve_ti)view.findViewById<ImageView>(R.id.time_btn).visibility = View.VISIBLE
        else view.findViewById<ImageView>(R.id.time_btn).visibility = View.INVISIBLE
        // 予約が止まっている
        if("1" == colm["resv_stop_flg"]){
            // reserve_stop takes the stop message only when shop_freeword_err is present and
            // non-empty; otherwise the view's current text stays.
            colm["shop_freeword_err"]?.let {if(it.isNotEmpty())view.findViewById<TextView>(R.id.reserve_stop).text = colm["shop_freeword_err"]}
            view.findViewById<TextView>(R.id.reserve_stop).visibility = View.VISIBLE
            // These hides run after the reserve_at and reserve_ti checks, so a stopped shop hides
            // both buttons whatever those arguments were.
            view.findViewById<ImageView>(R.id.time_btn).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.atom_btn).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.wait).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.shop_label).visibility = View.INVISIBLE
        }else {
            // This is checked only when reservations are not stopped, and time_btn keeps its
            // reserve_ti state here. For example, with reserve_at and reserve_ti both true and
            // shop_sys_run_flg "1", the time button stays visible and the atom button is hidden.
            if("1" == colm["shop_sys_run_flg"]){
                view.findViewById<ImageView>(R.id.atom_btn).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.wait).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.shop_label).visibility = View.INVISIBLE
                // お店がシステムを停止中のフラグ
                view.findViewById<TextView>(R.id.atom_text).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.shop_label).visibility = View.INVISIBLE
            }
        }
        // それ以外はﾄﾞｺﾓﾊｲｶﾅｲ！
        return view
    }

}
