/* Sign-in stand-in for the Facebook login SDK: nobody is signed in with Facebook here, so logging out does nothing. */
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
