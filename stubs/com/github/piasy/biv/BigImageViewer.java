/*
 * Stand-in for BigImageViewer (not served): keeps the image loader that BigImageView shows its pictures with.
 */
package com.github.piasy.biv;

import com.github.piasy.biv.loader.ImageLoader;

public final class BigImageViewer {

    private static ImageLoader imageLoader;

    private BigImageViewer() {
    }

    public static void initialize(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader imageLoader() {
        return imageLoader;
    }
}
