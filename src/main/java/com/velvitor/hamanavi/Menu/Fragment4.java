package com.velvitor.hamanavi.Menu;

/**
 * Menu page built from dessert.csv, read as Fragment1 reads its file.
 */
public class Fragment4 extends Fragment1 {

    @Override
    protected String csvName() {
        return "dessert.csv";
    }
}
