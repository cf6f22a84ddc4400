/*
 * Builds a menu page from a CSV file whose name comes from the fragment's arguments, so one class
 * can show different files. Each line gives a code, a name, a description and a price field. The
 * price field is split at "(平" into a plain part and a red HTML part, giving five index-aligned
 * lists that are handed with the inflated fragment_susi layout to recycle_view2.
 */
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

public class FragmentArea extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> name_array = new ArrayList<>();
        ArrayList<String> plu_array = new ArrayList<>();
        ArrayList<String> sodet_array = new ArrayList<>();
        ArrayList<String> price_array = new ArrayList<>();
        ArrayList<String> allergy_array = new ArrayList<>();
        String line;
        try {
            // The fragment must be given an arguments Bundle holding a "csv_name" string before
            // its view is created, and only IOException is caught below.
            Log.e("qqq", getArguments().getString("csv_name"));
            BufferedReader in = new BufferedReader(new FileReader(new File(getActivity().getApplicationContext().getFilesDir(), getArguments().getString("csv_name")))); //読み込むCSVファイル名は引数のBundleで受け取る
            while ((line = in.readLine()) != null) {
                // split(",") behaves like limit 0, so trailing empty fields vanish and "5,Item,,"
                // counts as two fields.
                String[] cutt = line.split(",");
                if (cutt.length < 2) continue; // a line without a name, such as a blank one
                plu_array.add(cutt[0]);
                name_array.add(cutt[1]);
                if(cutt.length <= 2){
                    price_array.add(" ");
                    sodet_array.add(" ");
                    allergy_array.add(" ");
                }else{
                    if(cutt.length >= 3) {
                        sodet_array.add(cutt[2].replace("|", "\n\n"));
                    }
                    else{
                        sodet_array.add(" ");
                    }
                    if(cutt.length >= 4) {
                        String midasi = cutt[3].replace("|", "\n\n");
                        int ke = midasi.indexOf("(平"); // 平日価格の部分は赤字で別に表示
                        // When ke is 0 or -1, the whole field stays the price and the red entry is
                        // blank.
                        if (ke > 0) {
                            price_array.add(midasi.substring(0, ke));
                            allergy_array.add("<font color=\"#d70000\">" + midasi.substring(ke) + "</font>");
                        } else {
                            price_array.add(midasi);
                            allergy_array.add(" ");
                        }
                    }else{
                        price_array.add(" ");
                        allergy_array.add(" ");

                    }
                }
            }
            in.close();
        }catch(IOException e){
        }
        // Reached after success or a caught IOException, so a file that can't be opened gives an
        // empty page.
        View rootView = inflater.inflate(R.layout.fragment_susi,null);
        return recycle_view2(name_array, plu_array, sodet_array, price_array, allergy_array, rootView);

    }
}
