/* Sign-in stand-in for the Facebook login SDK: nobody is signed in with Facebook here, so there is no profile. */
package com.facebook;

import android.net.Uri;

public final class Profile {

    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return null;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.EMPTY;
    }
}
