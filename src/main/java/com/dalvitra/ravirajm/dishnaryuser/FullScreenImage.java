package com.dalvitra.ravirajm.dishnaryuser;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows the photos whose URLs come in the "url" extra full screen, one at a time, snapping as they are swiped.
 * It opens at the index in the "pos" extra.
 */
public class FullScreenImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        getSupportActionBar().hide();

        ArrayList<resImageItem> pickedImages = new ArrayList<>();
        for (String url : getIntent().getStringArrayListExtra("url")) {
            pickedImages.add(new resImageItem(Uri.parse(url)));
        }

        RecyclerView imagesView = findViewById(R.id.fullImageRecycler);
        imagesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imagesView.setAdapter(new ResImageHolder(pickedImages, this));
        new PagerSnapHelper().attachToRecyclerView(imagesView);
        imagesView.scrollToPosition(getIntent().getIntExtra("pos", 0));
    }
}
