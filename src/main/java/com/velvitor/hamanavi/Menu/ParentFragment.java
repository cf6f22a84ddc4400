/*
 * Gives menu fragments two helpers that fill the RecyclerView menu_item inside a given view with
 * MenuListAdapter rows over five parallel lists, laid out as a two-column grid, and return that
 * same view. recycle_view uses the plain adapter. recycle_view2 inflates menu_item2 rows and
 * handles a discount entry of "Detail": the row shows a blue link line, hides the description and
 * opens MenuDialogFragment with it on click, while other rows get the saved text colour and a
 * listener that does nothing.
 */
package com.velvitor.hamanavi.Menu;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvitor.hamanavi.AsyncImgHttpRequest;
import com.velvitor.hamanavi.Commons.ArgsClickListener;
import com.velvitor.hamanavi.Dialog.MenuDialogFragment;
import com.velvitor.hamanavi.R;

import java.util.ArrayList;

public class ParentFragment extends Fragment {
    
    protected View recycle_view(
            ArrayList<String> name,
            ArrayList<String> images,
            ArrayList<String> description,
            ArrayList<String> price,
            ArrayList<String> discount,
            View view){
    
        RecyclerView rv = view.findViewById(R.id.menu_item);
        
        // The LinearLayoutManager set here is replaced before returning by the two-column
        // GridLayoutManager, which is the one in effect.
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rv.setAdapter(new MenuListAdapter(name , images, description, price, discount));
        
        rv.setFocusable(false);
        rv.setLayoutManager(new GridLayoutManager(view.getContext() ,2));
        return view;
    }
    
    
    protected View recycle_view2(
            ArrayList<String> name,
            ArrayList<String> images,
            ArrayList<String> description,
            ArrayList<String> price,
            ArrayList<String> discount,
            View view){
    
        RecyclerView rv = view.findViewById(R.id.menu_item);
    
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rv.setAdapter(new MenuListAdapter(name , images, description, price, discount) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.menu_item2, parent, false);
                ViewHolder vh = new ViewHolder(view);
                // The layout's colour, for a row that an earlier "Detail" item painted as a link.
                view.setTag(R.id.item_descount, vh.mDiscountView.getTextColors());
            
                return vh;
            }
        
        
            @Override
            public void onBindViewHolder(ViewHolder holder, int i) {
                holder.mNameView.setText(iName.get(i));
                Log.e("aa", iName.get(i));
                // On "Detail" rows the price keeps this HTML rendering; the other branch
                // overwrites it with the raw string.
                holder.mPriceView.setText(Html.fromHtml(iPrice.get(i)));
                new AsyncImgHttpRequest(holder.mImage)
                        .execute("https://www.restaurant.example/" + iImages.get(i));
                
                // 詳細が指定されていた場合
                if ("Detail".equals( iDiscount.get(i))) {
    
                    TextView textView = holder.mDiscountView;
                    textView.setText("\n詳細はコチラ");
                    textView.setTextColor(Color.rgb(17, 17, 204));
                    // The description shows in the dialog, not on the row.
                    holder.mDescriptionView.setText("");
                    
                    textView.setTag(iDescription.get(i));
                    // The listener is built with the full image URL, which onClick reads as
                    // String1 and passes as "Images"; "detailText" comes from the tag on the
                    // clicked view, the discount view's parent, set just below. The dialog is
                    // shown only while the fragment has an activity.
                    ArgsClickListener acl = new ArgsClickListener("https://www.restaurant.example/" + iImages.get(i)) {
                        @Override
                        public void onClick(final View v) {
                            MenuDialogFragment dialog = new MenuDialogFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString("detailText", v.getTag().toString());
                            arguments.putString("Images", String1);
                            dialog.setArguments(arguments);
                            
                            if (getActivity() != null) {
                                dialog.show(getActivity().getSupportFragmentManager(), "test");
                            }
                            
                        }
                    };
                    View view = ((View) textView.getParent());
                    view.setTag(iDescription.get(i));
                    view.setOnClickListener(acl);
                    holder.mImage.setTag(iDescription.get(i));
    
                } else {
    
                    holder.mDiscountView.setText(Html.fromHtml(iDiscount.get(i)));
                    // Restores the colour saved in onCreateViewHolder, undoing the blue that a
                    // "Detail" binding may have left on this holder.
                    holder.mDiscountView.setTextColor((ColorStateList) holder.itemView.getTag(R.id.item_descount));
                    holder.mPriceView.setText(iPrice.get(i));
                    holder.mDescriptionView.setText(iDescription.get(i));
                    holder.mImage.setTag(iName.get(i) + "\n" + iPrice.get(i));
                    // The empty onClick replaces any dialog listener from an earlier "Detail"
                    // binding, so these rows do nothing when clicked.
                    ArgsClickListener acl = new ArgsClickListener("https://www.restaurant.example/shop/menu/" + iImages.get(i)) {
                        @Override
                        public void onClick(final View v) {
                        }
                    };
                    ((View) holder.mDiscountView.getParent()).setOnClickListener(acl);
                }
                
            }
        });
    
        // As in recycle_view, the grid set here supersedes the linear layout manager above.
        rv.setFocusable(false);
        rv.setLayoutManager(new GridLayoutManager(view.getContext() ,2));
        return view;
    }
    
}
