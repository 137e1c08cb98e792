/* Sign-in stand-in (see FirebaseAuth): the signed-in account. */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Accounts of this stand-in have no photo of their own: the app's placeholder avatar stands for it. */
    public Uri getPhotoUrl() {
        return Uri.parse("android.resource://com.dalvitra.ravirajm.dishnaryuser/drawable/sample_avatar");
    }

    /** Nothing to refresh: the account lives here. */
    public void reload() {
    }
}
