/*
 * Binds five parallel string lists to rows inflated from menu_item: row i shows name, price,
 * discount and description entry i and loads image entry i from a fixed base URL. The item count
 * comes from iName alone, so the other lists must be at least as long or get throws
 * IndexOutOfBoundsException. The lists are stored as given and kept public so subclasses, such as
 * the one in ParentFragment, read them directly.
 */
package com.velvitor.hamanavi.Menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvitor.hamanavi.AsyncImgHttpRequest;
import com.velvitor.hamanavi.R;

import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.ViewHolder>{
    
    public List<String> iName;
    
    public List<String> iImages;
    
    public List<String> iDescription;
    
    public List<String> iPrice;
    
    public List<String> iDiscount;
    
    MenuListAdapter(
            List<String> iName ,
            List<String> iImages,
            List<String> iDescription,
            List<String> iPrice,
            List<String> iDiscount){
        this.iName = iName;
        this.iImages = iImages;
        this.iDescription = iDescription;
        this.iPrice = iPrice;
        this.iDiscount = iDiscount;
        
    }
    
    /**
     * Looks up the five row views once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
    
        public ImageView mImage;
    
        public TextView mNameView;
        public TextView mPriceView;
        public TextView mDiscountView;
        public TextView mDescriptionView;
    
        public ViewHolder(View itemView) {
            super(itemView);
    
            mNameView = itemView.findViewById(R.id.item_name);
            mPriceView = itemView.findViewById(R.id.item_price);
            mDiscountView = itemView.findViewById(R.id.item_descount);
            mDescriptionView = itemView.findViewById(R.id.item_description);
            mImage = itemView.findViewById(R.id.item_image);
        }
        
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
       
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item, parent, false);
        
        return new ViewHolder(view);
    }
    
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.mNameView.setText(iName.get(i));
        holder.mDiscountView.setText(iDiscount.get(i));
        holder.mPriceView.setText(iPrice.get(i));
        holder.mDescriptionView.setText(iDescription.get(i));
        // A new request starts on every bind, so a recycled row fetches its image again each time
        // it is shown.
        new AsyncImgHttpRequest(holder.mImage)
                .execute("https://www.restaurant.example/" + iImages.get(i));
        
    }
    
    @Override
    public int getItemCount() {
        return iName.size();
    }
    
}
