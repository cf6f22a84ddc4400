/*
 * Fills five parallel lists from takeout.csv in the app's files directory and hands them, with the
 * inflated fragment_susi layout, to recycle_view2. Line breaks are inserted into the price and
 * description text after brackets and before '※'.
 */
package com.velvitor.hamanavi.Menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitor.hamanavi.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Takeout page built from takeout.csv. Each line holds a code, a name, a price and a description.
 */
public class Fragment5 extends ParentFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> name_array = new ArrayList<>();
        ArrayList<String> plu_array = new ArrayList<>();
        ArrayList<String> sodet_array = new ArrayList<>();
        ArrayList<String> price_array = new ArrayList<>();
        ArrayList<String> allergy_array = new ArrayList<>();
        String line;
        try {
            BufferedReader in = new BufferedReader(new FileReader(new File(getActivity().getApplicationContext().getFilesDir(), "takeout.csv")));
            while ((line = in.readLine()) != null) {
                String[] cutt = line.split(",", 0);
                if (cutt.length < 2) continue; // a line without a name, such as a blank one
                plu_array.add(cutt[0]);
                name_array.add(cutt[1]);
                // An empty middle field, as in "7,Box,,text", gives cutt[2] equal to "", so the
                // length test shows a blank price for it.
                if(cutt.length > 2 && cutt[2].length() > 0){
                    // Each ')' or '）' is followed by a newline, and trim() removes the one added
                    // when a bracket ends the field.
                    price_array.add(cutt[2].replace(")",")\n").replace("）","）\n").trim());
                }else{
                    price_array.add(" ");
                }
                if(cutt.length > 3){
                    allergy_array.add("");
                    // The second replace also matches the '）' that the first one left, so each '）'
                    // ends up followed by two newlines. trim() then drops the leading newline when
                    // '※' starts the field.
                    sodet_array.add(cutt[3].replace("）","）\n").replace("）","）\n").replace("※","\n※").trim());
                }else{
                    sodet_array.add(" ");
                    allergy_array.add(" ");
                }
            }
            in.close();
        } catch (IOException e) {
        }
        View rootView = inflater.inflate(R.layout.fragment_susi, null);

        return recycle_view2(name_array, plu_array, sodet_array, price_array, allergy_array, rootView);
    }
}
