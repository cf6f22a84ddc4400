/*
 * Shows one menu image: it inflates the fragment_tekeout layout and has an AsyncImgHttpRequest
 * fill its ImageView from the MENU_PATH string resource followed by hamakko.jpg.
 */
package com.velvitor.hamanavi.Menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvitor.hamanavi.AsyncImgHttpRequest;
import com.velvitor.hamanavi.R;

public class Fragmenthamakko extends ParentFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tekeout, null);

        ImageView iv = v.findViewById(R.id.ccs);
        //画像を読み込んで表示
        AsyncImgHttpRequest request = new AsyncImgHttpRequest(iv);
        // The file name is appended directly, so MENU_PATH has to end with a path separator.
        String baseurl = getActivity().getString(R.string.MENU_PATH);
        request.execute( baseurl +"hamakko.jpg" );
        return v;
    }
}
