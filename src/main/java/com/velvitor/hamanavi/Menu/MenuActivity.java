/*
 * Runs a looping, paged menu screen. views() picks a layout by the stored "Login" flag, attaches
 * MyFragmentStatePagerAdapter to the ViewPager, wires a horizontal category strip to it, and
 * styles the area labels from the "menu_cd" extra; onCreate then calls getMenus with ten pairs of
 * CSV names. Each page selection wraps pages 0 and 11 onto 10 and 1, restyles the ten category
 * labels, tags the chosen one "1", and posts CenterScroller, which finds that label through
 * checkSub and scrolls the strip to centre it. The area handlers relaunch this screen or
 * AreaMenuActivity with a new "menu_cd".
 */
package com.velvitor.hamanavi.Menu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class MenuActivity extends ParentActivity {
    
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager viewPager;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        views();
        
        // Each call pairs a bare file name with the same name plus "2" under the MENU_PATH string,
        // e.g. "aburi.csv" with MENU_PATH + "aburi2.csv".
        String menuPath = getString(R.string.MENU_PATH);
        
        //アブリ
        getMenus("aburi.csv", menuPath + "aburi2.csv");
        // 肉
        getMenus("niku.csv", menuPath + "niku2.csv");
        //にぎり
        getMenus("nigiri.csv", menuPath + "nigiri2.csv");
        //軍艦
        getMenus("gunkan.csv", menuPath + "gunkan2.csv");
        //贅沢にぎり
        getMenus("zeitaku.csv", menuPath + "zeitaku2.csv");
        //サイド
        getMenus("side.csv", menuPath + "side2.csv");
        //デザート
        getMenus("dessert.csv", menuPath + "dessert2.csv");
        //テイクアウト
        getMenus("takeout.csv", menuPath + "takeout2.csv");
        //　季節限定/コラボ
        getMenus("season.csv", menuPath + "season2.csv");
        //　酒類・ドリンク
        getMenus("alcool.csv", menuPath + "alcool2.csv");
    
    
    }
    
    @Override
    public void Back(final View v) {
        Back();
    }
    
    private void views() {
    
        // Both layouts must hold every id looked up below (page_title, menu_pager,
        // menu_hori_scroll, area_all, area_hokkai and the ten category labels), since the
        // findViewById results are used without null checks.
        if (getPreBoolean("Login")) {
            setContentView(R.layout.activity_menu);
            super.footerListener(4);
        }else{
            setContentView(R.layout.activity_nologin_menu);
            super.footerNoListener(4);
        }
        TextView textview = findViewById(R.id.page_title);

        textview.setText(getResources().getString(R.string.P11_title));
    
        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.menu_pager);
        // The adapter has 12 pages: 1 to 10 are the categories, while 0 and 11 repeat the
        // fragments of pages 10 and 1 so a swipe past either end can be snapped back.
        viewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));
    
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            private HorizontalScrollView sv;
    
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
        
            @Override
            public void onPageSelected(final int position) {
                // The first and last pages wrap around to make the pager loop
                if (position == 0) {
                    // Swiping left from page 1 lands on 0, which shows the same fragment type as
                    // page 10, so jumping there without animation looks continuous; likewise 11
                    // maps to 1. The return skips styling, because the jump selects a new page and
                    // onPageSelected runs again for it.
                    viewPager.setCurrentItem(10, false);
                    return;
                } else if (position > 10) {
                    viewPager.setCurrentItem(1, false);
                    return;
                }
                // Order matters: page p (1..10) highlights menuId[p - 1], so this array must keep
                // exactly 10 entries in pager order.
                Integer[] menuId = {
                        R.id.menu_nigiri,
                            R.id.menu_gunkan,
                            R.id.menu_gunkan2,
                            R.id.menu_zeitaku,
                            R.id.menu_side,
                            R.id.menu_desert,
                            R.id.menu_alcool,
                            R.id.menu_takeout,
                            R.id.menu_hamakko,
                            R.id.menu_season
                };
                
                
                TextView textView;
                int custColorBlue = Color.rgb(25, 47, 83);
                // Every label is reset to blue text on the white shape with tag "0" before one is
                // marked, so among these ten only the label marked below carries "1". Each pass
                // also reattaches the click listener, built with i + 1 and read back as Int1, so
                // label i opens page i + 1.
                for (int i = 0; i < menuId.length; i++) {
                    
                    textView = findViewById(menuId[i]);
                    textView.setTextColor(custColorBlue);
                    textView.setTag("0");
                    textView.setBackgroundResource(R.drawable.corners_white);
                    textView.setOnClickListener(new ArgsClickListener(i + 1) {
                        @Override
                        public void onClick(final View v) {
                            viewPager.setCurrentItem(Int1, false);
                        }
                    });
                    
                    
                }
                // After the wrap checks position is 1 to 10, so position - 1 indexes 0 to 9; e.g.
                // page 3 marks menu_gunkan2. The "1" tag is what checkSub looks for.
                textView = findViewById(menuId[position - 1]);
                textView.setTextColor(Color.rgb(255, 255, 255));
                textView.setBackgroundResource(R.drawable.corners_blue);
                textView.setTag("1");
                sv = findViewById(R.id.menu_hori_scroll);
                
                // Posting defers the centring until after the current message, letting the
                // restyled labels lay out first; the position handed over reaches CenterScroller,
                // which finds the label by its tag instead.
                sv.post(new ExtendsRunnable(position) {
                    @Override
                    public void run() {
                        
                        CenterScroller(getIntValue());
                        
                    }
                }
                );
                
            }
            
            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    
        // The strip gets its labels from menu_category, inflated without a parent and attached
        // through setChildViewGroup with wrap-content width and match-parent height.
        LoopHScrollView megaScroll = findViewById(R.id.menu_hori_scroll);
    
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.menu_category, null, false);
        megaScroll.setChildViewGroup(viewGroup, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Starts on page 1, the first category, not the pad page 0; because the item changes,
        // onPageSelected(1) runs and marks the first label.
        viewPager.setCurrentItem(1, false);
        
        Intent intent = getIntent();
        // Defaults to 1 when the extra is absent. 2 paints area_hokkai blue with white text and
        // area_all white; 3 turns both white with blue text; any other value keeps the layout's
        // styling.
        int menu_cd = intent.getIntExtra("menu_cd", 1);
    
        TextView textAll = findViewById(R.id.area_all);
        TextView textHokkai = findViewById(R.id.area_hokkai);
        int custColorBlue = Color.rgb(25, 47, 83);
        int custColorWhite = Color.rgb(255, 255, 255);
    
        if (menu_cd == 2) {
            textAll.setBackgroundResource(R.drawable.radius_white_left);
            textHokkai.setBackgroundResource(R.drawable.radius_blue_center);
            textAll.setTextColor(custColorBlue);
            textHokkai.setTextColor(custColorWhite);
        } else if (menu_cd == 3) {
            textAll.setBackgroundResource(R.drawable.radius_white_left);
            textHokkai.setBackgroundResource(R.drawable.radius_white_center);
            textAll.setTextColor(custColorBlue);
            textHokkai.setTextColor(custColorBlue);
        }
        
        
    }
    
    /**
     * The clicked view's tag must be an integer string or Integer.parseInt throws; the value comes
     * back into views() as "menu_cd". Both transitions are 0, so the relaunch shows no animation.
     */
    public void areaChange(final View v) {
        
        IntentRespository intent = new IntentRespository(MenuActivity.this,
                MenuActivity.class);
        
        intent.putExtra("menu_cd", Integer.parseInt(v.getTag().toString()));
        startActivityForResult(intent, 0);
        overridePendingTransition(0, 0);
    
    
    }
    
    /**
     * Same as areaChange but opens AreaMenuActivity, passing the tag's integer as "menu_cd".
     */
    public void areaChange2(final View v) {
    
        IntentRespository intent = new IntentRespository(MenuActivity.this,
                AreaMenuActivity.class);
    
        intent.putExtra("menu_cd", Integer.parseInt(v.getTag().toString()));
        startActivityForResult(intent, 0);
        overridePendingTransition(0, 0);
    
    
    }
    
    /**
     * Scans only the direct children of category_menu, casting each to TextView, and returns the
     * first whose tag is "1". With none marked it returns a new detached TextView whose x and
     * width are 0, so CenterScroller then scrolls by minus half the strip width.
     */
    private View checkSub() {
        TextView sub = null;
        LinearLayout ll = findViewById(R.id.category_menu);
        for (int i = 0; i < ll.getChildCount(); i++) {
            sub = (TextView) ll.getChildAt(i);
            if (sub != null && sub.getTag() != null && "1".equals(sub.getTag().toString())) {
                return sub;
                
            }
        }
        return new TextView(this);
    }
    
    
    /**
     * Scrolls in three steps: to 0, right by the label's x, then left by half the space the label
     * leaves free. Strip 1080 wide, label at x 900 and 200 wide: 900 - (1080 - 200) / 2 = 460,
     * leaving 440 pixels on each side. The position argument is not read.
     */
    public void CenterScroller(final int position) {
        LoopHScrollView sv = findViewById(R.id.menu_hori_scroll);
        View view = checkSub();
        
        //センタリング
        sv.scrollTo(0, 0);
        sv.scrollBy(Math.round(view.getX()), 0);
        sv.scrollBy(((sv.getWidth() - view.getWidth()) / 2 * -1), 0);
    
    
    }
    
    
    /**
     * Back() is called for the back key, and the event is still handed to super.onKeyDown, whose
     * result is returned.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Back();
                break;
            default:
                break;
        }
        
        return super.onKeyDown(keyCode, event);
        
    }
    
    /**
     * These click handlers jump straight to pages: a1a and a8 to 1, a1b and a1c to 2, a2 to 3, a3
     * to 4, a4 to 5, a5 to 6, a58 to 7, a6 to 8 and a7 to 9.
     */
    public void a1a(final View view) {
        viewPager.setCurrentItem(1, false);
    }
    
    public void a1b(final View view) {
        viewPager.setCurrentItem(2, false);
    }
    
    public void a1c(final View view) {
        viewPager.setCurrentItem(2, false);
    }
    
    public void a2(final View view) {
        viewPager.setCurrentItem(3, false);
    }
    
    public void a3(final View view) {
        viewPager.setCurrentItem(4, false);
    }
    
    public void a4(final View view) {
        viewPager.setCurrentItem(5, false);
    }
    
    public void a5(final View view) {
        viewPager.setCurrentItem(6, false);
    }
    
    public void a58(final View view) {
        viewPager.setCurrentItem(7, false);
    }
    
    public void a6(final View view) {
        viewPager.setCurrentItem(8, false);
    }
    
    public void a7(final View view) {
        viewPager.setCurrentItem(9, false);
    }
    
    public void a8(final View view) {
        viewPager.setCurrentItem(1, false);
    }
    
    
}
