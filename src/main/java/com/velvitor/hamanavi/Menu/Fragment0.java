/*
 * Builds a list page from susi.csv in the app's files directory. Each line with at least two comma
 * fields becomes one row: field 0 goes to images, field 1 to names, field 2 to descriptions, and
 * field 3 is split into a price and a weekday price. All five lists get exactly one entry for each
 * kept line, so they stay parallel for recycle_view, which builds the view from fragment_susi. Any
 * failure still returns that view with whatever rows were read.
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

public class Fragment0 extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ArrayList<String> images = new ArrayList<>();

        ArrayList<String> names = new ArrayList<>();

        ArrayList<String> prices = new ArrayList<>();

        ArrayList<String> descriptions = new ArrayList<>();
        ArrayList<String> weekdayPrices = new ArrayList<>();

        // The file is read from the app's internal files directory. If it is absent, FileReader
        // throws, and the outer catch builds the view with empty lists.
        try {
            /* 端末からファイルを取ってくるやつ */
            File file = new File(
                    getActivity().getApplicationContext().getFilesDir()
                    , "susi.csv"
            );

            {
                /* リーダー開始 */
                BufferedReader br = new BufferedReader(new FileReader(file));
                String str;
                String[] strs;
                // This catch covers only reading; errors from opening the file go to the outer
                // catch.
                try {
                    while ((str = br.readLine()) != null) {

                        str = str.replace("\n", "|");
                        // A limit of 0 drops trailing empty fields, so a row ending in commas
                        // yields fewer elements. A line without a name, such as a blank one, is
                        // skipped.
                        strs = str.split(",", 0);
                        if(strs.length < 2) continue;

                        /* 店舗コード */
                        images.add(strs[0]);

                        /* webの見出し */
                        names.add(strs[1]);

                        // With two or fewer fields, the price and description get single-space
                        // placeholders.
                        if(strs.length <= 2){

                            prices.add(" ");
                            descriptions.add(" ");
                            weekdayPrices.add(" ");

                        }else {

                            if(strs.length >= 3){

                                // A "|" in the field becomes a blank line, "\n\n", in the shown
                                // text.
                                descriptions.add(strs[2].replace("|","\n\n"));
                            }else {

                                descriptions.add(" ");
                            }
                            if(strs.length >= 4){

                                String price;
                                int split;

                                // For example, "500円(平日400円)" has the marker at index 4, giving
                                // the price "500円" and the weekday price "(平日400円)"; the weekday
                                // part keeps its marker.
                                price = strs[3].replace("|","\n\n");
                                // The price is the text before "(平" and the weekday price the rest.
                                // A field without the marker, or starting with it, stays whole.
                                split = price.indexOf("(平");

                                prices.add(split > 0 ? price.substring(0,split) : price);

                                if(split <= 0){
                                    weekdayPrices.add(" ");
                                }else {
                                    weekdayPrices.add(price.substring(split));
                                }
                            }else {
                                // A row with three fields has no price column, so both price lists
                                // get the placeholder to stay aligned.
                                prices.add(" ");
                                weekdayPrices.add(" ");
                            }
                        }
                    }

                } catch (IOException e) {

                    //エラー時の個別制御は無しとし単に結果を返すのみとする

                } finally {
                    // Closes the reader whether reading finished or failed; an IOException from
                    // close goes to the outer catch.
                    br.close();
                }

            }

            /* レイアウト生成 */
            return recycle_view(
                    names,
                    images,
                    descriptions,
                    prices,
                    weekdayPrices,
                    inflater.inflate(
                            R.layout.fragment_susi
                            , null
                    )
            );

        } catch (Exception e) {

            // Reached for a missing file, a failing close or any runtime error, including one
            // thrown by the first recycle_view call. Rows read before the failure are kept.
            return recycle_view(
                    names,
                    images,
                    descriptions,
                    prices,
                    weekdayPrices,
                    inflater.inflate(
                            R.layout.fragment_susi
                            , null
                    )
            );
        }
    }
}
