/*
 * Carries up to two strings and two ints into a click handler. Callers fill the protected fields
 * through a constructor or set_int1, then override onClick in an anonymous subclass that reads
 * them, because the base onClick does nothing. Any field a constructor leaves unset stays null or
 * 0.
 */
package com.velvitor.hamanavi.Commons;

import android.view.View;

/**
 * 引数を渡すためのクリックリスナー。implementsでは実現できないため
 * クリックリスナーを利用時に拡張していただくひつようあり
 */
public class ArgsClickListener implements View.OnClickListener {

    /**
     * @param str1
     * @param str2
     */
    protected String String1;
    protected String String2;
    public ArgsClickListener(String str1, String str2) {

        this.String1 = str1;
        this.String2 = str2;
    }

    public ArgsClickListener(String str1){

        this.String1 = str1;
    }

    /**
     * getterとsetter
     */
    protected int Int1;
    protected int Int2;

    public void set_int1(int int1){

        this.Int1 = int1;
    }

    /**
     * コンストラクタ
     */
    public ArgsClickListener () {

    }
    public ArgsClickListener (int int1){

        this.Int1 = int1;
    }
    public ArgsClickListener (int int1,int int2){

        this.Int1 = int1;
        this.Int2 = int2;
    }

    /**
     * オリジナルのリスナー
     * @param view
     */
    @Override
    public void onClick(View view) {
        /**
         * 初期のクリックリスナーを使いたい場合は。
         * defaultのリスナーをオーバーライドする。
         */
    }
}
