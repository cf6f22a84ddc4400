/*
 * Turns nigiri.csv from the app's files directory into a menu page. Each comma-split line gives a
 * code, a name, a description and a price, stored in five parallel lists that recycle_view2 gets
 * along with the inflated fragment_susi layout. Each kept line adds one entry to every list, so
 * one index means one row across all five. A missing or unreadable file still yields a page, built
 * from whatever rows were parsed.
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

public class Fragment0a extends ParentFragment {
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ArrayList<String> name_array = new ArrayList<>();
    ArrayList<String> plu_array = new ArrayList<>();
    ArrayList<String> sodet_array = new ArrayList<>();
    ArrayList<String> price_array = new ArrayList<>();
    ArrayList<String> allergy_array = new ArrayList<>();
    String line;
    try {
        BufferedReader in = new BufferedReader(new FileReader(new File(getActivity().getApplicationContext().getFilesDir(), "nigiri.csv")));
        try {
            while ((line = in.readLine()) != null) {
                // Limit 0 drops trailing empty fields, so "12,Tuna,," yields two fields and falls
                // into the branch with a blank description and price.
                String[] cutt = line.replace("\n", "|").split(",", 0);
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
                        // Testing ke > 0 keeps a field that begins with "(平" whole as the price.
                        // For "100円+税(平日90円+税)" the marker sits at index 6, giving price "100円+税"
                        // and the red entry "(平日90円+税)".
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
        } catch (IOException e) {
        } finally {
            // An exception from close() goes to the outer catch, which still builds the page from
            // the parsed rows.
            in.close();
        }
        View rootView = inflater.inflate(R.layout.fragment_susi, null);
        return recycle_view2(name_array, plu_array, sodet_array, price_array, allergy_array, rootView);
    } catch (Exception e) {
        View rootView = inflater.inflate(R.layout.fragment_susi, null);
        return recycle_view2(name_array, plu_array, sodet_array, price_array, allergy_array, rootView);
    }
}
}
