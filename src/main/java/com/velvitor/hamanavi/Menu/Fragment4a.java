package com.velvitor.hamanavi.Menu;

/**
 * Menu page built from alcool.csv, read as Fragment3 reads its file.
 */
public class Fragment4a extends Fragment3 {

    @Override
    protected String csvName() {
        return "alcool.csv";
    }
}
