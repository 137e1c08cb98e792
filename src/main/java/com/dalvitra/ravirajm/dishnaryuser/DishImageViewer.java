package com.dalvitra.ravirajm.dishnaryuser;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.fresco.FrescoImageLoader;
import com.github.piasy.biv.view.BigImageView;

/**
 * Shows the dish picture whose link comes in the "url" extra full screen.
 */
public class DishImageViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The viewer needs its loader before the view is inflated.
        BigImageViewer.initialize(FrescoImageLoader.with(this));
        setContentView(R.layout.activity_dish_image_viewer);
        getSupportActionBar().hide();

        BigImageView bigImage = findViewById(R.id.bigImage);
        bigImage.showImage(Uri.parse(getIntent().getExtras().getString("url")));
    }
}
