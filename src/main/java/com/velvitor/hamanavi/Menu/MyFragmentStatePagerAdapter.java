/*
 * Supplies the 12 pages of MenuActivity's pager, building a new fragment on each getItem call.
 * Page 0 repeats Fragment5 from page 10 and page 11 repeats Fragment6 from page 1, which lets
 * MenuActivity snap 0 to 10 and 11 to 1 without a visible change.
 */
package com.velvitor.hamanavi.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    
    public MyFragmentStatePagerAdapter(final FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                return new Fragment5();
            case 1:
                return new Fragment6();
            case 2:
                return new Fragment0a();
            case 3:
                return new Fragment0c();
            case 4:
                return new Fragment1();
            case 5:
                return new Fragment2();
            case 6:
                return new Fragment3();
            case 7:
                return new Fragment4();
            case 8:
                return new Fragment4a();
            case 9:
                return new Fragmenthamakko();
            case 10:
                return new Fragment5();
            case 11:
                return new Fragment6();
            // Case 12 and the default lie outside the 0 to 11 range set by getCount.
            case 12:
                return new Fragment6();
            default:
                return new Fragment0();
            
        }
    }
    
    @Override
    public CharSequence getPageTitle(final int position) {
        return "Page " + position;
    }
    
    @Override
    public int getCount() {
        // MenuActivity treats 11 as the last page when wrapping, so this count and those checks
        // must change together.
        return 12;
    }
}
