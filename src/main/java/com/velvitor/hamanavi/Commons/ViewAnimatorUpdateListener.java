/*
 * Holds up to three views for an animator update listener. onAnimationUpdate does nothing, so
 * users subclass it and move the views there. Each constructor sets only its own views and leaves
 * the others null, so an override should use only the views its constructor filled.
 */
package com.velvitor.hamanavi.Commons;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Viewをアニメーションさせるためのカスタムクラス
 */
public class ViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * コンストラクタ
     * @param textbox
     * @param box
     * @param line
     */
    protected View textbox;
    protected View box;
    protected View line;

    public ViewAnimatorUpdateListener(View textbox, View box, View line){

        this.textbox = textbox;
        this.box = box;
        this.line = line;
    }

    /**
     * コンストラクタ
     * @param textbox
     * @param box
     */
    public ViewAnimatorUpdateListener(View textbox,View box) {

        this.textbox = textbox;
        this.box = box;
    }

    /**
     * コンストラクタ
     * @param line
     */
    public ViewAnimatorUpdateListener(View line){

        this.line =line;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }
}
