/*
 * Builds the menu list for tokai.csv, read from the app's private files directory. Each
 * comma-split line becomes one entry in five parallel lists (title, name, description, price,
 * slogan), which go with the inflated layout to recycle_view2 of ParentFragment. Lines with fewer
 * than two fields are skipped, and every other line adds to all five lists, so an index refers to
 * the same row in each. Read errors are swallowed, leaving whatever was read.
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

public class FragmentArea5 extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


        ArrayList<String> name = new ArrayList<String>();
        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> txt = new ArrayList<String>();
        ArrayList<String> price = new ArrayList<String>();
        ArrayList<String> slogan = new ArrayList<String>();
        try {
            //ファイルからデータを取得するBufferedReaderを宣言
            File path = new File(getActivity().getApplicationContext().getFilesDir(), "tokai.csv");
            BufferedReader data = new BufferedReader(new FileReader(path));
            String rec;
            String[] tmp;

            //一行ずつ読み込む
            while( (rec=data.readLine()) != null ) {

                //区切り文字をカンマとして、取得した一行をArrayListに追加
                tmp = rec.split(",");
                if (tmp.length < 2) continue; // a line without a name, such as a blank one
                title.add(tmp[0]);
                name.add(tmp[1]);
                // split removes empty trailing fields. So "A,B,," is treated as a two-field line
                // with the default price, and "A,B,desc" falls to the lower else with blank price
                // and slogan.
                if (tmp.length > 2) {
                    txt.add(tmp[2].replace("|", "\n\n"));
                }	 else {
                    // 説明と価格が無い行は既定の価格を表示
                    txt.add(" ");
                    price.add("100円+税");
                    slogan.add("<font color=\"#d70000\">(平日90円+税)</font>");
                    continue;
                }
                if (tmp.length >= 4) {
                    String str = tmp[3].replace("|", "\n\n");
                    int i;
                    i=str.indexOf("(平");
                    // indexOf runs on the text after "|" became "\n\n". Requiring i>0 means
                    // "120円+税(平日100円+税)" splits into price "120円+税" and a font-tagged
                    // "(平日100円+税)", while text starting with "(平" stays whole in price.
                    if(i>0){
                        price.add(  str.substring(0,i));
                        slogan.add("<font color=\"#d70000\">" +str.substring(i) + "</font>");
                    }else{
                        price.add(  str );
                        slogan.add(" " );
                    }

                }else{
                    price.add(" " );
                    slogan.add(" " );
                }

            }
            data.close();


        } catch(IOException e) {
            // 読み込めなかった分は表示しない
        }

        View v = inflater.inflate(R.layout.fragment_susi, null);

        return recycle_view2(name,title,txt,price,slogan,v);

    }
}
