/*
 * Supplies 12 pages of area fragments. Pages 1 to 10 give FragmentArea1, 2, 3, 4, 5, 6, 10, 7, 8
 * and 9; page 0 repeats FragmentArea7, also used at page 8, and page 11 repeats FragmentArea1 from
 * page 1. Each getItem call builds a new instance.
 */
package com.velvitor.hamanavi.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MyAreaFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    
    public MyAreaFragmentStatePagerAdapter(final FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                return new FragmentArea7();
            case 1:
                return new FragmentArea1();
            case 2:
                return new FragmentArea2();
            case 3:
                return new FragmentArea3();
            case 4:
                return new FragmentArea4();
            case 5:
                return new FragmentArea5();
            case 6:
                return new FragmentArea6();
            case 7:
                return new FragmentArea10();
            case 8:
                return new FragmentArea7();
            case 9:
                return new FragmentArea8();
            case 10:
                return new FragmentArea9();
            case 11:
                return new FragmentArea1();
            // Only positions outside 0 to 11 reach this branch.
            default:
                return new FragmentArea1();
            
        }
    }
    
    @Override
    public CharSequence getPageTitle(final int position) {
        // Titles are just "Page " plus the index, e.g. "Page 3".
        return "Page " + position;
    }
    
    @Override
    public int getCount() {
        return 12;
    }
}
