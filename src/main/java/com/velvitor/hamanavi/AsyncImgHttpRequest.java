/*
 * Loads the image at a URL into the ImageView given at construction. The URL passes through the
 * background step unchanged, and onPostExecute hands it to Picasso on the UI thread.
 */
package com.velvitor.hamanavi;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 画像URLのファイルを取得するためのコントロール
 */
public class AsyncImgHttpRequest extends AsyncTask<String, Void, String> {

    private ImageView imageView;

    /**
     * コンストラクタ
     */
    public AsyncImgHttpRequest(ImageView view) {
        this.imageView = view;
    }

    /**
     * 非同期処理
     */
    @Override
    protected String doInBackground(String... params) {

        return params[0];
    }

    /**
     * 画像をImageViewに読み込む
     */
    @Override
    protected void onPostExecute(String result) {

        Picasso.get().
                load(result).
                into(imageView);
    }
}
