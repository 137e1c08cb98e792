package com.dalvitra.ravirajm.dishnaryuser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host, as the README tells: the launcher with the sample database, signed in with the
 * -Demail and -Dpassword given, then prints the rows the home screen shows. Left out of the plain test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(System.getProperty("email", ""));
        ((EditText) login.findViewById(R.id.loginPassword)).setText(System.getProperty("password", ""));
        click(login.findViewById(R.id.loginButton));
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Login: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        RestaurantList home = next(login, RestaurantList.class);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        System.out.println("Restaurants in " + RestaurantList.selectedCity + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + show(row, R.id.name) + " | " + show(row, R.id.location) + " | "
                    + show(row, R.id.cuisine) + " | " + show(row, R.id.res_type_menu));
        }
    }

    private static String show(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
