package com.velvitor.hamanavi.Commons;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 *特定の項目に非有効化設定
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

    /**
     * One flag per item: 1 means disabled and 0 means enabled. The constructors that take an array
     * size it to the array; an item with no flag (added later) counts as enabled.
     */
    private int[] ItemPositionIsDisable;

    /**
     * This constructor starts with no flags, so every item is enabled; setItemPositionIsDisable
     * needs one of the array constructors.
     */
    public SpinnerArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        ItemPositionIsDisable = new int[0];
    }

    /**
     * Spinner用のArrayAdapterクラスのコンストラクタ
     *
     * @param context                Activity オブジェクト
     * @param textViewResourceId     Spinner のレイアウトファイル
     *
     */
    public SpinnerArrayAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        // Every item starts enabled (0). The size is fixed here, so positions added later have no
        // flag.
        ItemPositionIsDisable = new int[objects.length];
    }

    /**
     * Spinner用のArrayAdapterクラスのコンストラクタ
     *
     * @param context Activity オブジェクト
     * @param objects Spiner に表示する文字列配列
     */
    public SpinnerArrayAdapter(Context context, String[] objects) {

        this(context,android.R.layout.simple_spinner_item, objects);
        // Dropdown rows use a different layout from the closed spinner.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Spinner用のArrayAdapterクラスのコンストラクタ
     *
     * @param context Activity オブジェクト
     * @param objresid Spiner に表示する文字列配列のリソースID
     */
    public SpinnerArrayAdapter(int objresid, Context context) {

        this(context, context.getResources().getStringArray(objresid));
    }

    /**
     * 特定のpositionの選択を許可しないようにするメソッド
     *
     * @param position ポジション
     * @return 選択不許可ならfalse
     */
    @Override
    public boolean isEnabled(int position) {

        // Any value other than 1 counts as enabled, and so does a position with no flag.
        return position>=ItemPositionIsDisable.length || ItemPositionIsDisable[position]!=1;
    }

    /**
     * Spinner の表示文字列リストの有効/無効の状態をセットするメソッド
     *
     * @param position   Spinner のポジション
     * @param IsDisable  有効/無効の状態（true なら無効にする)
     */
    public void setItemPositionIsDisable(int position, boolean IsDisable) {

        this.ItemPositionIsDisable[position]=IsDisable?1:0;
    }

    /**
     * すべての選択不許可の状態から通常状態（選択許可）に戻す
     */
    public void spinnerDisableClearAll() {
        // Clears every flag to 0 without resizing the array.
        int len=ItemPositionIsDisable.length;
        for(int i=0;i<len;i++) {
            ItemPositionIsDisable[i]=0;
        }
    }

    /**
     * Spinner のリストの色付けなどのために、getDropDownView をオーバーライド　選択不許可のポジションはグレーで表示される
     *
     * @param position       Spinner のポジション
     * @param convertView    getView()メソッドが override されているため、convertView が必ずnullとは限らない
     * @param parent         Spinner の View オブジェクト
     * @return   ドロップダウンのView
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view =super.getDropDownView(position, convertView, parent);
        TextView tv =(TextView)view;

        // Both branches set a background because dropdown views can be reused. A recycled gray row
        // must be reset to white.
        if(!isEnabled(position)) {
            tv.setBackgroundColor(Color.GRAY);
        }
        else {
            tv.setBackgroundColor(Color.WHITE);
        }
        return view;
    }
}
