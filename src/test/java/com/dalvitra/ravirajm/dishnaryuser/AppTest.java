package com.dalvitra.ravirajm.dishnaryuser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh sample database (stubs/sample-database.json) and a signed-in guest for each test,
 * with helpers that drive the screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String EMAIL = "guest@dishnary.test";
    String uid;

    @Before
    public void freshApp() throws Exception {
        for (Class<?> service : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        System.setProperty("firebase.database.file", "stubs/sample-database.json");
        DishesView.tOrderCart.clear();
        DishesView.orderNoteString = "";
        DishesView.drinkTouched = false;
        RestaurantPage.hasActiveSession = false;
        RestaurantPage.hasOrdering = false;
        RestaurantPage.needRefresh = false;
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "secret");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // What Login writes for a new account.
        FirebaseDatabase.getInstance().getReference().child("user-profiles/" + uid + "/info/name").setValue("guest");
        FirebaseDatabase.getInstance().getReference().child("user-profiles/" + uid + "/info/type").setValue("email");
    }

    /** Runs what the main looper holds, layout frames and short delays included. */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The home screen, which sets the fonts, the city and the user that every other screen reads. */
    static RestaurantList home() {
        return open(RestaurantList.class, null);
    }

    /** Opens the screen the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views with the given id inside the list, in order. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                found.add(view.getText().toString());
            }
        }
        return found;
    }

    /** Writes a value at a path, as the app would, and lets the listeners hear of it. */
    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** Presses a button of the dialog shown last. */
    static void tapDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The database's value at a path, as the app would read it. */
    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }
}
