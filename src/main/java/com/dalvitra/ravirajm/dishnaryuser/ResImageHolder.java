/*
 * Feeds a RecyclerView with restaurant pictures. Each row inflates respics_row and loads its
 * resImageItem's image URI into the row's ImageView with Glide, center-cropped.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ResImageHolder extends RecyclerView.Adapter<ResImageHolder.MyViewHolder> {
    private Context context;

    ArrayList<resImageItem> pickedImages;




     public class MyViewHolder extends RecyclerView.ViewHolder{
        public ImageView pickedImage;

        public MyViewHolder(View view){
            super(view);
            pickedImage = view.findViewById(R.id.res_image);

        }

    }
    /**
     * Keeps the caller's list itself, so later changes to it show only after the caller notifies
     * the adapter.
     */
    public ResImageHolder(ArrayList<resImageItem> pickedImages, Context context){
        this.pickedImages= pickedImages;
        this.context = context;
    }

    @Override
    public ResImageHolder.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.respics_row,parent, false);
return new MyViewHolder(itemView);
}

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        resImageItem rImage = pickedImages.get(position);

        // The load is tied to the context passed to the constructor. Glide replaces any earlier
        // request on a recycled ImageView.
        Glide.with(context)
                .load(rImage.getimageUri())
                .apply(new RequestOptions().centerCrop())
                .into(holder.pickedImage);

    }

    @Override
    public int getItemCount() {
        return pickedImages.size();
    }
}
