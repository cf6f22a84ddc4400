package com.velvitor.hamanavi.Menu;

import android.os.Bundle;
import android.util.Log;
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
 * Menu page built from zeitaku.csv. It is drawn with recycle_view, not recycle_view2, and rows
 * carry no "|" markers or weekday split.
 */
public class Fragment2 extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> name_array = new ArrayList<>();
        ArrayList<String> plu_array = new ArrayList<>();
        ArrayList<String> sodet_array = new ArrayList<>();
        ArrayList<String> price_array = new ArrayList<>();
        ArrayList<String> allergy_array = new ArrayList<>();
        String line;
        try {
            BufferedReader in = new BufferedReader(new FileReader(new File(getActivity().getApplicationContext().getFilesDir(), "zeitaku.csv")));
            try {
                while ((line = in.readLine()) != null) {
                    // The price is the fourth field. Trailing empty fields are dropped, so a row
                    // without a price has three fields or fewer and shows a blank price.
                    String[] cutt = line.split(",", 0);
                    if (cutt.length < 2) continue; // a line without a name, such as a blank one
                    plu_array.add(cutt[0]);
                    name_array.add(cutt[1]);
                    Log.e("name", cutt[1]);
                    allergy_array.add(" ");
                    // Every row gets a blank allergy entry.
                    if(cutt.length > 2) {
                        sodet_array.add(cutt[2]);
                    }else {
                        sodet_array.add(" ");
                    }
                    price_array.add(cutt.length > 3 ? cutt[3] : " ");
                }
            } catch (IOException e) {
            } finally {
                in.close();
            }
            View rootView = inflater.inflate(R.layout.fragment_susi, null);
            return recycle_view(name_array, plu_array, sodet_array, price_array, allergy_array, rootView);
        }catch(IOException e){
            View rootView = inflater.inflate(R.layout.fragment_susi, null);
            return recycle_view(name_array, plu_array, sodet_array, price_array, allergy_array, rootView);
        }

    }

}
