/*
 * Holds one image Uri, with a no-arg constructor and a getter and setter for it.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.net.Uri;

public class resImageItem {

    private Uri imageUri;


    public resImageItem(){
    }

    public resImageItem(Uri imageUri){
        this.imageUri = imageUri;
    }

    public Uri getimageUri(){
        return imageUri;
    }
    public void setimageUri(Uri imageUri){
        this.imageUri = imageUri;
    }
}
