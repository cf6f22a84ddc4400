package com.velvitor.hamanavi.Commons

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

object FormParts {
    /**
     * シンプルスピナーをだす
     * @param context
     * @param srings
     */
    fun sinpleSpinner(context: Context, srings: Array<out String?>): SpinnerArrayAdapter{
        val adpter = SpinnerArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                srings)
        adpter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return adpter
    }

    /**
     * スピナーの一部をdisableにする
     * @param spinner
     * @param from
     * @param to
     */
    fun spinnerDisable(spinner: Spinner, from:Int, to:Int){
        // Throws ClassCastException unless the spinner's adapter is a SpinnerArrayAdapter.
        // from..to includes both ends. If from > to, nothing is disabled.
        val adapter = spinner.adapter as SpinnerArrayAdapter
        for (i in from..to) {
            adapter.setItemPositionIsDisable(i, true)
        }
    }

    /**
     * スピナーの値を選択
     * @param spinner
     * @param str
     */
    fun setAdpterSelection(spinner: Spinner, str: String){
        (spinner.adapter as SpinnerArrayAdapter).getPosition(str).let{
            // The spinner's adapter must be a SpinnerArrayAdapter, or the cast above throws.
            spinner.setSelection(it)
        }
    }

    /**
     * スピナーの選択時メソッド
     * @onSelected 値が変化して有効な場合に呼び出されるメソッドを埋め込む
     * @isActive 値が変化した場合に呼び出されるメソッドの返り値で処理する｜trueの場合有効
     */
    fun spinerSelectedItem(onSelected:()->Unit,isActive:()->Boolean):AdapterView.OnItemSelectedListener{
        return object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // isActive gates every selection event the spinner reports. onSelected runs only when
                // isActive returns true.
                if(isActive()){
                    //spinnerの処理がここで行われる
                    onSelected()
                }
            }

            /**
             * Losing the selection is ignored.
             */
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * キーボード確定時のメソッド
     * @onDone キーボードの確定時に呼び出されるメソッドを埋め込む
     */
    fun editTextDone(onDone:()->Unit):TextView.OnEditorActionListener{
        return object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event:KeyEvent?): Boolean{
                // キーボードの検索・次へ・完了が押された場合
                if ( actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ) {
                    onDone()
                }
                // Returning false leaves the action unconsumed, so the IME's default behaviour for
                // SEARCH, NEXT or DONE still runs after onDone.
                return false
            }

        }
    }

    /**
     * テキスト入力時のメソッド
     * @onInput １文字ごとに呼ばれるメソッドを指定
     */
    fun editTextChanger(onInput:()->Unit):TextWatcher{
        // Same as the overload below with flg = false: onInput runs only when no underline span is
        // present.
        return editTextChanger(onInput,false)
    }
    fun editTextChanger(onInput:()->Unit, flg:Boolean):TextWatcher{
        return object : TextWatcher {
            var currentLength = 0
            var keycodeFlag = false
            override fun afterTextChanged(s: Editable?) {
                // 文字が増えたか確認する
                if (s.toString().length < currentLength || keycodeFlag) {
                    // Backspaceキーが押された場合の処理
                    keycodeFlag = false
                    return
                }
                // 変更区間（＝文字列の変化した場所。)のSpanが、下線種別でないか調べる。
                var isUnderline = false
                // Checks the whole text, not only the changed range. An underline span anywhere,
                // such as text still being composed by the IME, counts as unconfirmed input.
                val spans: Array<Any>? = s!!.getSpans(0, s.length, Any::class.java)
                spans?.let {
                    it.forEach {
                        if (it is UnderlineSpan) {
                            isUnderline = true
                        }
                    }
                }
                // With flg true, onInput runs on every change that gets past the early return,
                // confirmed or not.
                if (!isUnderline) {
                    // 下線種別でない＝変換完了済み=文字確定
                    onInput()
                }else if(flg){
                    // 変換中もfunction実行したい場合true
                    onInput()
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int) {
                // The length before the change, which afterTextChanged compares with to skip deletions.
                currentLength = s?.length ?: 0
            }

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int) {

            }

        }
    }

}
