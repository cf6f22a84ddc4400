/*
 * Shows the area menu: a ViewPager of region pages, a looping strip of ten region tabs kept in
 * step with the page, and buttons that reopen the menu for another area. onCreate builds the views
 * first, then requests ten region CSV pairs through getMenus. Pages 1 to 10 are the real ones,
 * while pages 0 and 11 only wrap around. On each page change every tab is reset, the page's tab is
 * tagged "1", and a posted runnable centres that tagged tab through checkSub and CenterScroller.
 */
package com.velvitor.hamanavi.Menu;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velvitor.hamanavi.Activity.ParentActivity;
import com.velvitor.hamanavi.Commons.ArgsClickListener;
import com.velvitor.hamanavi.Commons.ExtendsRunnable;
import com.velvitor.hamanavi.Extends.LoopHScrollView;
import com.velvitor.hamanavi.R;
import com.velvitor.hamanavi.Respository.IntentRespository;

public class AreaMenuActivity  extends ParentActivity {

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        views();

        String menuPath = getString(R.string.MENU_PATH);
        getMenus("hokkaido.csv"     ,menuPath + "hokkaido2.csv");
        getMenus("tohoku.csv"       ,menuPath + "tohoku2.csv");
        getMenus("kanto.csv"        ,menuPath + "kanto2.csv");
        getMenus("hokuriku.csv"     ,menuPath + "hokuriku2.csv");
        getMenus("tokai.csv"        ,menuPath + "tokai2.csv");
        getMenus("shikoku.csv"      ,menuPath + "shikoku2.csv");
        getMenus("kyushu.csv"       ,menuPath + "kyushu2.csv");
        getMenus("kansai.csv"       ,menuPath + "kansai2.csv");
        getMenus("okinawa.csv"      ,menuPath + "okinawa2.csv");
        getMenus("thugoku.csv"      ,menuPath + "thugoku2.csv");
    }

    @Override
    public void Back(View view) {


        Back();
    }
    /**
     * Viewの生成部分
     */
    private void views() {

        // The stored Login flag picks both the layout and whether the footer gets listeners; both
        // branches pass 4 to the footer setup.
        Boolean isLogin = getPreBoolean("Login");
        if (isLogin) {
            setContentView(R.layout.activity_menu);
            super.footerListener(4);
        } else {
            setContentView(R.layout.activity_nologin_menu);
            super.footerNoListener(4);
        }







        TextView title = findViewById(R.id.page_title);
        title.setText(getResources().getString(R.string.P11_title));

        /*
        ビューページャ使用開始
         */
        viewPager = findViewById(R.id.menu_pager);

        viewPager.setAdapter(new MyAreaFragmentStatePagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private TextView textView;
            private HorizontalScrollView scrollView;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

                /* 0 -> 10; 11 -> 1; */
                int MENU_MAX_CNT = 10;
                int FIRST = 0;
                // Wrap-around works like this: going back from page 1 reaches 0, which jumps to
                // 10, and going on from 10 reaches 11, which jumps to 1. The jump fires
                // onPageSelected again with the real page, so this call returns before
                // highlighting.
                if (position == FIRST) {

                    viewPager.setCurrentItem(MENU_MAX_CNT, false);
                    return;
                } else if (position > MENU_MAX_CNT) {

                    viewPager.setCurrentItem(1, false);
                    return;
                }


                /*
                ViewPagerを変えるとセンターに移動する
                 */

                /* ポジションで */
                int[] menuId = new int[]{
                        R.id.menu_hokkaido, R.id.menu_tohoku, R.id.menu_kanto, R.id.menu_hokuriku,
                        R.id.menu_tokai, R.id.menu_kansai, R.id.menu_thugoku, R.id.menu_shikoku,
                        R.id.menu_kyusyu, R.id.menu_okinawa
                };

                int FONT_COLOR_NAVY = Color.rgb(25, 47, 83);


                // Every tab is reset to navy on white with tag "0", and each gets a listener that
                // opens page i + 1, so tab index 0 opens page 1.
                for (int i = 0; i < MENU_MAX_CNT; i++) {
                    //変更したいTextViewのインスタンス

                    textView = findViewById(menuId[i]);
                    textView.setTextColor(FONT_COLOR_NAVY);
                    textView.setTag("0");
                    textView.setBackgroundResource(R.drawable.corners_white);
                    textView.setOnClickListener(
                            new ArgsClickListener(i + 1) {
                                @Override
                                public void onClick(View view) {

                                    viewPager.setCurrentItem(this.Int1, false);

                                }
                            }
                    );
                }

                /* position-1 のViewにしか効かない1,2,3..9 */
                textView = findViewById(menuId[position - 1]);
                // Page p highlights menuId[p - 1]. For example, page 3 turns menu_kanto white on
                // blue and tags it "1", the marker checkSub looks for when centring.
                textView.setTextColor(Color.rgb(255, 255, 255));
                textView.setBackgroundResource(R.drawable.corners_blue);
                textView.setTag("1");


                /* 押下時に真ん中にスクロールさせる */
                scrollView = findViewById(R.id.menu_hori_scroll);
                // Posting puts the centring on the UI message queue, so it runs after this
                // listener returns.
                scrollView.post(new ExtendsRunnable(position){

                    @Override
                    public void run() {
                        CenterScroller(getIntValue());
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        /* 水平スクロール */
        LoopHScrollView horizontalScrollView = findViewById(R.id.menu_hori_scroll);
        // The strip's content comes from menu_category2, inflated without a parent and handed to
        // the LoopHScrollView at wrap-content width and match-parent height.
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                R.layout.menu_category2
                , null
                , false
        );
        horizontalScrollView.setChildViewGroup(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Starting on page 1 leaves page 0 as the wrap slot; moving off page 0 fires
        // onPageSelected(1), which highlights the first tab.
        viewPager.setCurrentItem(1, false);
        /*
        ViewPager終わり
         */




        int menu_cd = getIntent().getIntExtra("menu_cd", 1);

        // menu_cd defaults to 1 when the intent lacks it. A value of 2 selects the Hokkaido
        // button, 3 shows both buttons unselected, and any other value, including 1, leaves them
        // as the layout draws them.
        TextView all = findViewById(R.id.area_all);
        TextView hokkai = findViewById(R.id.area_hokkai);

        int FONT_COLOR_NAVY = Color.rgb(25, 47, 83);
        int FONT_COLOR_WHITE = Color.rgb(255, 255, 255);

        /**
         * 全国エリア|北海道エリア
         */
        if (menu_cd == 2) { // 北海道エリア

            all.setBackgroundResource(R.drawable.radius_white_left);
            hokkai.setBackgroundResource(R.drawable.radius_blue_center);
            all.setTextColor(FONT_COLOR_NAVY);
            hokkai.setTextColor(FONT_COLOR_WHITE);

        } else if (menu_cd == 3) { //全国エリア

            all.setBackgroundResource(R.drawable.radius_white_left);
            hokkai.setBackgroundResource(R.drawable.radius_white_center);;
            all.setTextColor(FONT_COLOR_NAVY);
            hokkai.setTextColor(FONT_COLOR_NAVY);
        }



    }

    /**
     * 地方変更
     */
    public void areaChange(View view) {

        /**
         * 見たい地方に応じてメニューを変える
         */
        IntentRespository intent = new IntentRespository(this, MenuActivity.class);
        // The clicked view's tag must hold an integer string, which is parsed into menu_cd for
        // MenuActivity; a non-numeric tag throws NumberFormatException.
        String menu_cd = view.getTag().toString();

        intent.putExtra("menu_cd",Integer.parseInt(menu_cd));
        startActivityForResult(intent,0);
        // Passing 0 for both animations opens the next screen without a transition.
        overridePendingTransition(0,0);
    }
    /**
     * 地方変更
     */
    public void areaChange2(View view) {

        /**
         * 見たい地方に応じてメニューを変える
         */
        IntentRespository intent = new IntentRespository(this, AreaMenuActivity.class);
        // Works like areaChange but reopens this activity, whose views() reads menu_cd to
        // highlight the area buttons.
        String menu_cd = view.getTag().toString();

        intent.putExtra("menu_cd",Integer.parseInt(menu_cd));
        startActivityForResult(intent,0);
        overridePendingTransition(0,0);
    }

    /**
     * 選択中(タグが"1")のメニューを返す
     * @return 選択中のView。無ければ新しいTextView
     */
    private View checkSub() {

        // Returns the first child of category_menu tagged "1". Every child is cast to TextView, so
        // the layout must hold only TextViews there.
        LinearLayout category = findViewById(R.id.category_menu);

        TextView textView;
        for (int i = 0; i < category.getChildCount(); i++) {
            textView = (TextView)category.getChildAt(i);
            if (textView != null && textView.getTag() != null) {
                if ("1".equals(textView.getTag().toString())) {

                    return textView;
                }
            }
        }
        // This fallback is not attached to any layout, so its getX and width are 0 and
        // CenterScroller treats it as a zero-width tab at x = 0.
        return new TextView(this);
    }

    /**
     * 選択中メニューを中心へ移動
     */
    public void CenterScroller(int num) {

        /* ポジションを取得して */
        LoopHScrollView scrollView = findViewById(R.id.menu_hori_scroll);
        /* getX/getWidthで計測する */
        View selected = checkSub();

        // Scrolling to 0 first makes the two relative scrollBy calls add up to an absolute target
        // of x - (stripWidth - tabWidth) / 2. For example, a 100-wide tab at x = 700 in a 400-wide
        // strip gives 700 - 150 = 550, which shows the tab at 150 to 250, the centre. The integer
        // division drops half a pixel when the difference is odd.
        scrollView.scrollTo(0,0);

        scrollView.scrollBy(Math.round(selected.getX()),0);

        scrollView.scrollBy((scrollView.getWidth()- selected.getWidth())/2 * -1,0);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back() runs, and the key event still goes on to the default handling in super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Back();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * a1 to a10 each jump straight to pages 1 to 10 without animation, and the resulting
     * onPageSelected updates the tabs.
     */
    public void a1(View view) {
        viewPager.setCurrentItem(1, false);
    }


    // page2
    public void a2(View view) {
        viewPager.setCurrentItem(2, false);
    }


    public void a3(View view) {
        viewPager.setCurrentItem(3, false);
    }


    public void a4(View view) {
        viewPager.setCurrentItem(4, false);
    }


    public void a5(View view) {
        viewPager.setCurrentItem(5, false);
    }


    public void a6(View view) {
        viewPager.setCurrentItem(6, false);
    }


    public void a7(View view) {
        viewPager.setCurrentItem(7, false);
    }


    public void a8(View view) {
        Log.e("s","8");
        viewPager.setCurrentItem(8, false);
    }


    public void a9(View view) {
        Log.e("s","9");
        viewPager.setCurrentItem(9, false);
    }


    public void a10(View view) {
        viewPager.setCurrentItem(10, false);
    }

}
