/* Stand-in for BigImageViewer's Fresco loader (see BigImageViewer): hands the loading on to Glide. */
package com.github.piasy.biv.loader.fresco;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.piasy.biv.loader.ImageLoader;

public final class FrescoImageLoader implements ImageLoader {

    private final Context context;

    private FrescoImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Unlike the library's with(), which also initializes Fresco, this only keeps the context.
     */
    public static FrescoImageLoader with(Context context) {
        return new FrescoImageLoader(context);
    }

    @Override
    public void loadImage(Uri uri, ImageView target) {
        Glide.with(context).load(uri).into(target);
    }
}
