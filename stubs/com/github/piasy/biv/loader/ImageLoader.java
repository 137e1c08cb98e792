/* Stand-in for BigImageViewer (see BigImageViewer): what loads a picture into a view. */
package com.github.piasy.biv.loader;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(Uri uri, ImageView target);
}
