package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The photos of one dish, from dish-activity-photo/<dishID> in key order, in a grid. A tap opens the photo pager
 * at that photo. Needs the "dishID" and "dishName" extras.
 */
public class DishImagesGrid extends AppCompatActivity {

    String dishID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_images_grid);
        getSupportActionBar().hide();

        dishID = getIntent().getExtras().getString("dishID");
        TextView gridTitle = findViewById(R.id.gridTitle);
        gridTitle.setText(getIntent().getExtras().getString("dishName"));
        gridTitle.setTypeface(RestaurantList.typeDemiBold);

        RecyclerView dishGrid = findViewById(R.id.dishGrid);
        dishGrid.setLayoutManager(new GridLayoutManager(this, 3));
        // Follows the photos live, so a photo deleted in the pager leaves the grid too.
        FirebaseRecyclerAdapter<mDishPic, gridImageHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<mDishPic, gridImageHolder>(
                mDishPic.class, R.layout.dish_grid_row, gridImageHolder.class,
                FirebaseDatabase.getInstance().getReference().child("dish-activity-photo").child(dishID).orderByKey()) {
            @Override
            protected void populateViewHolder(gridImageHolder viewHolder, mDishPic model, final int position) {
                ImageView gridImage = viewHolder.itemView.findViewById(R.id.gridImage);
                Glide.with(DishImagesGrid.this).load(model.getvalue()).apply(new RequestOptions().centerCrop()).into(gridImage);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewPic = new Intent(DishImagesGrid.this, DishPicViewer.class);
                        viewPic.putExtra("dishID", dishID);
                        viewPic.putExtra("position", position);
                        startActivity(viewPic);
                    }
                });
            }
        };
        dishGrid.setAdapter(firebaseRecyclerAdapter);
    }

    /**
     * Made by the adapter from its class, so it stays public and static with a View constructor.
     */
    public static class gridImageHolder extends RecyclerView.ViewHolder {

        public gridImageHolder(View itemView) {
            super(itemView);
        }
    }
}
