package com.velvitor.hamanavi.Menu;

/**
 * Menu page built from alcool.csv, read as Fragment1 reads its file.
 */
public class Fragment4a extends Fragment1 {

    @Override
    protected String csvName() {
        return "alcool.csv";
    }
}
