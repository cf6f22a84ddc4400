/*
 * Builds a menu page from season.csv in the app's files directory. Field 0 is the code, 1 the
 * name, 2 the price and 3 the description, collected into five index-aligned lists for
 * recycle_view2 along with the inflated fragment_susi layout. A missing or unreadable file is
 * ignored, and the page shows the rows read so far.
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

public class Fragment6 extends ParentFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> name_array = new ArrayList<>();
        ArrayList<String> plu_array = new ArrayList<>();
        ArrayList<String> sodet_array = new ArrayList<>();
        ArrayList<String> price_array = new ArrayList<>();
        ArrayList<String> allergy_array = new ArrayList<>();
        String line;
        try {
            BufferedReader in = new BufferedReader(new FileReader(new File(getActivity().getApplicationContext().getFilesDir(), "season.csv")));
            while ((line = in.readLine()) != null) {
                // Trailing empty fields are dropped, so a row without a price or description has
                // fewer fields and shows blanks. A line without a name, such as a blank one, is
                // skipped.
                String[] cutt = line.split(",", 0);
                if (cutt.length < 2) continue;
                plu_array.add(cutt[0]);
                name_array.add(cutt[1]);
                // The length test catches an empty price in the middle of a row, such as
                // "3,Item,,text".
                if(cutt.length > 2 && cutt[2].length() > 0){

                    // In the price a '|' becomes one newline, while in the description it becomes
                    // two.
                    price_array.add(cutt[2].replace("|","\n"));
                }else{
                    price_array.add(" ");
                }
                if(cutt.length > 3){
                    // Both branches add an empty string, so this page carries no red text.
                    allergy_array.add("");
                    // Each '※' gets a newline before it, and with no trim a leading '※' gives a
                    // leading blank line.
                    sodet_array.add(cutt[3].replace("|","\n\n").replace("※","\n※"));
                }else{
                    allergy_array.add("");
                    sodet_array.add(" ");
                }
            }
            in.close();
        } catch (IOException e) {
        }
        View rootView = inflater.inflate(R.layout.fragment_susi, null);
        return recycle_view2(name_array, plu_array, sodet_array, price_array, allergy_array, rootView);
    }
}
