package com.velvitor.hamanavi.Menu;

/**
 * Menu page built from side.csv, read as Fragment1 reads its file.
 */
public class Fragment3 extends Fragment1 {

    @Override
    protected String csvName() {
        return "side.csv";
    }
}
