/*
 * Builds a menu page from thugoku.csv in the app's files directory, with the same row rules as
 * FragmentArea1. Each line gives a code, a name, a description and a price. Two-field rows get a
 * fixed price and red note, and the price is split at "(平" into a plain part and a red HTML part.
 * The five lists stay index-aligned and go to recycle_view2 with the inflated fragment_susi
 * layout.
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

public class FragmentArea10 extends ParentFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> name_array = new ArrayList<>();
        ArrayList<String> plu_array = new ArrayList<>();
        ArrayList<String> sodet_array = new ArrayList<>();
        ArrayList<String> price_array = new ArrayList<>();
        ArrayList<String> allergy_array = new ArrayList<>();
        String line;
        try {
            BufferedReader in = new BufferedReader(new FileReader(new File(getActivity().getApplicationContext().getFilesDir(), "thugoku.csv")));
            while ((line = in.readLine()) != null) {
                // "8,Item,text" has three fields, so it gets the description "text" with a blank
                // price and a blank red entry. The defaults apply only to two-field rows.
                String[] cutt = line.split(",");
                if (cutt.length < 2) continue; // a line without a name, such as a blank one
                plu_array.add(cutt[0]);
                name_array.add(cutt[1]);
                if(cutt.length <= 2){
                    price_array.add("100円+税");
                    allergy_array.add("<font color=\"#d70000\">(平日90円+税)</font>");
                    sodet_array.add(" ");
                }else{
                    if(cutt.length >= 3) {
                        // Each '|' in the description becomes a blank line.
                        sodet_array.add(cutt[2].replace("|", "\n\n"));
                    }
                    else{
                        sodet_array.add(" ");
                    }
                    if(cutt.length >= 4) {
                        String midasi = cutt[3].replace("|", "\n\n");
                        int ke = midasi.indexOf("(平"); // 平日価格の部分は赤字で別に表示
                        // The marker must come after at least one character, so a price field that
                        // starts with "(平" stays whole as the price.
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
        } catch (IOException e) {
        }
        // Reached even when the file is missing, which gives a page with no rows.
        View rootView = inflater.inflate(R.layout.fragment_susi, null);
        return recycle_view2(name_array, plu_array, sodet_array, price_array, allergy_array, rootView);
    }
}
