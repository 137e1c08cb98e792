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

    /** Accounts of this stand-in have no photo of their own: the system's default icon stands for it. */
    public Uri getPhotoUrl() {
        return Uri.parse("android.resource://android/drawable/sym_def_app_icon");
    }

    /** Nothing to refresh: the account lives here. */
    public void reload() {
    }
}
