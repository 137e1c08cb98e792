/*
 * Robolectric tests for sign-in, the home restaurant list, logout from the profile, and the search
 * screen. Login tests sign out through FirebaseAuth, type credentials, then check the stored
 * profile fields and which activity comes next. Home tests seed restaurants with write and check
 * row texts, grouping and live updates. Search tests drive FullSearch through its two tabs and its
 * SearchView query, then read texts from the ListView rows or follow taps into results, dish and
 * restaurant screens. The last tests tap tabs or run single looper tasks so that they land between
 * asynchronous reads, and check that late answers keep the current query and tab.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class SignInAndSearchTest extends AppTest {

    /**
     * Signs out and drains the looper before opening Login, so Login finds no current user and
     * stays open; signedInUserGoesStraightHome covers the opposite case.
     */
    private static Login signedOutLogin() {
        FirebaseAuth.getInstance().signOut();
        idle();
        return open(Login.class, null);
    }

    private static void type(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        click(login.findViewById(R.id.loginButton));
    }

    /**
     * Opens FullSearch from the home search button. The restaurant tab is used unless dishes is
     * true, in which case byDish is tapped first. setQuery with submit false only types the text,
     * and idle lets the filtering and reads finish.
     */
    private static FullSearch search(String query, boolean dishes) {
        RestaurantList home = home();
        click(home.findViewById(R.id.searcbButton));
        FullSearch search = next(home, FullSearch.class);
        if (dishes) {
            click(search.findViewById(R.id.byDish));
        }
        ((SearchView) search.findViewById(R.id.searchBar)).setQuery(query, false);
        idle();
        return search;
    }

    private static void query(FullSearch search, String text) {
        ((SearchView) search.findViewById(R.id.searchBar)).setQuery(text, false);
        idle();
    }

    /** The titles found after tapping one tab and then another before the first tab's reads answer. */
    private static List<String> tapBoth(FullSearch search, int first, int second, String text) {
        search.findViewById(first).performClick();
        click(search.findViewById(second));
        query(search, text);
        // Returns the row titles shown after the second tab and the query.
        return texts(rows(search), R.id.title);
    }

    private static ListView rows(FullSearch search) {
        return search.findViewById(R.id.searchList);
    }

    /**
     * Builds a visible restaurant placed in Juhu with the given menu type and ordering flag, ready
     * to be written under Mumbai/Restaurants.
     */
    private static Map<String, Object> restaurant(String name, String menuType, String ordering) {
        Map<String, Object> res = new HashMap<>();
        res.put("restaurantName", name);
        res.put("restaurantDestination", "Juhu");
        res.put("visible", "yes");
        res.put("menuType", menuType);
        res.put("orderingEnabled", ordering);
        return res;
    }

    /**
     * Sorts in place and returns the same list, for checks where row order is not fixed.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    @Test
    public void signInOpensHomeAndCreatesProfile() {
        Login login = signedOutLogin();
        // An unknown email signs in as a new user. The profile name is the part before the @
        // ("new.diner"), and the type is "email".
        type(login, "new.diner@dishnary.test", "pw123");

        String newUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(login.isFinishing());
        assertEquals("new.diner", read("user-profiles/" + newUid + "/info/name"));
        assertEquals("email", read("user-profiles/" + newUid + "/info/type"));
        RestaurantList home = next(login, RestaurantList.class);
        // Home lists the three visible seeded restaurants in this order.
        assertEquals(Arrays.asList("Spice Route", "Cafe Colaba", "Bombay Bites"),
                texts((RecyclerView) home.findViewById(R.id.recyclerView), R.id.name));
    }

    @Test
    public void emptyFieldGivesToastAndSignsNobodyIn() {
        Login login = signedOutLogin();
        // An empty email and an empty password each show the same toast. Two attempts give two
        // toasts, no signed-in user, no started activity and no finish.
        type(login, "", "pw123");
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
        type(login, "new.diner@dishnary.test", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInKeepsAnExistingProfile() {
        // Signing in with an existing profile leaves its stored name unchanged.
        write("user-profiles/" + uid + "/info/name", "Guest Star");
        Login login = signedOutLogin();
        type(login, EMAIL, "secret");
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Guest Star", read("user-profiles/" + uid + "/info/name"));
        next(login, RestaurantList.class);
    }

    @Test
    public void signedInUserGoesStraightHome() {
        // Without signing out first, Login finishes at once and starts the home list.
        Login login = open(Login.class, null);
        assertTrue(login.isFinishing());
        next(login, RestaurantList.class);
    }

    @Test
    public void homeShowsRestaurantRowsAndWritesAvatar() {
        RecyclerView list = home().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Spice Route", "Cafe Colaba", "Bombay Bites"), texts(list, R.id.name));
        assertEquals(Arrays.asList("North Indian, Mughlai", "Continental, Bakery", "Street Food"),
                texts(list, R.id.cuisine));
        // The location column shows a count for a restaurant with several outlets and the place
        // name otherwise; each row also gets a menu-type label.
        assertEquals(Arrays.asList("2 locations", "Colaba", "Bandra"), texts(list, R.id.location));
        assertEquals(Arrays.asList("On-Table Ordering", "Visual Menu", "Popular Dishes"),
                texts(list, R.id.res_type_menu));
        // Opening home stores an avatar URL for the current user.
        assertEquals("android.resource://com.dalvitra.ravirajm.dishnaryuser/drawable/sample_avatar", read("user-profiles/" + uid + "/info/photoURL"));
    }

    @Test
    public void homeFollowsChangesAndGroupsByMenuType() {
        RecyclerView list = home().findViewById(R.id.recyclerView);
        // After two restaurants are added and res1 is hidden, there are four rows. Top Tables
        // comes first, the two Visual Menu rows follow in either order (hence the sort), and
        // Bombay Bites is last.
        write("Mumbai/Restaurants/res5", restaurant("Top Tables", "top", "yes"));
        write("Mumbai/Restaurants/res6", restaurant("Juhu Classic", "classic", "no"));
        write("Mumbai/Restaurants/res1/visible", "no");

        List<String> names = texts(list, R.id.name);
        List<String> labels = texts(list, R.id.res_type_menu);
        assertEquals(4, names.size());
        assertEquals("Top Tables", names.get(0));
        assertEquals(Arrays.asList("Cafe Colaba", "Juhu Classic"), sorted(new ArrayList<>(names.subList(1, 3))));
        assertEquals("Bombay Bites", names.get(3));
        assertEquals(Arrays.asList("On-Table Ordering", "Visual Menu", "Visual Menu", "Popular Dishes"), labels);
    }

    @Test
    public void homeOpensForOtherLoginTypesWithoutFacebookProfile() {
        // With the login type set to facebook or removed, home still shows all three rows, and no
        // photoURL is written.
        write("user-profiles/" + uid + "/info/type", "facebook");
        assertEquals(3, texts((RecyclerView) home().findViewById(R.id.recyclerView), R.id.name).size());
        write("user-profiles/" + uid + "/info/type", null);
        assertEquals(3, texts((RecyclerView) home().findViewById(R.id.recyclerView), R.id.name).size());
        assertNull(read("user-profiles/" + uid + "/info/photoURL"));
    }

    @Test
    public void closedHomeFollowsNoMoreChanges() {
        // The restaurant is hidden after home is destroyed, so the adapter keeps all three rows.
        ActivityController<RestaurantList> shown = Robolectric.buildActivity(RestaurantList.class).setup();
        idle();
        RecyclerView list = shown.get().findViewById(R.id.recyclerView);
        shown.pause().stop().destroy();
        write("Mumbai/Restaurants/res3/visible", "no");
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void logOutFromProfileReturnsToLogin() {
        ActivityController<RestaurantList> shown = Robolectric.buildActivity(RestaurantList.class).setup();
        idle();
        RestaurantList home = shown.get();
        click(home.findViewById(R.id.profile));
        // Home is paused and stopped as it would be when covered by the profile screen.
        shown.pause().stop();
        ProfileView profile = next(home, ProfileView.class);

        // Signing out first asks for confirmation. Only the positive "Log Out" button clears the
        // user and closes the profile.
        click(profile.findViewById(R.id.signOut));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Log Out", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(profile.isFinishing());

        // Returning to home with nobody signed in finishes home and opens Login.
        shown.restart().start().resume();
        idle();
        assertTrue(home.isFinishing());
        next(home, Login.class);
    }

    @Test
    public void searchRestaurantByNameAndOpenIt() {
        // The lowercase query "spice" matches "Spice Route". The two-outlet restaurant's subtitle
        // reads "Multiple Outlets", and tapping the row opens its page with res_ID res1.
        FullSearch search = search("spice", false);
        assertEquals(Arrays.asList("Spice Route"), texts(rows(search), R.id.title));
        assertEquals(Arrays.asList("Multiple Outlets"), texts(rows(search), R.id.subtitle));

        click(rows(search).getChildAt(0));
        RestaurantPage page = next(search, RestaurantPage.class);
        assertEquals("res1", page.getIntent().getStringExtra("res_ID"));
        assertEquals("Spice Route", text(page, R.id.nametitle));
    }

    @Test
    public void searchRestaurantByPlaceNeverListsHidden() {
        // The place query "bandra" finds Bombay Bites; the next two queries return empty lists.
        FullSearch search = search("bandra", false);
        assertEquals(Arrays.asList("Bombay Bites"), texts(rows(search), R.id.title));
        assertEquals(Arrays.asList("Bandra"), texts(rows(search), R.id.subtitle));

        ((SearchView) search.findViewById(R.id.searchBar)).setQuery("kitchen", false);
        idle();
        assertEquals(0, rows(search).getCount());
        ((SearchView) search.findViewById(R.id.searchBar)).setQuery("worli", false);
        idle();
        assertEquals(0, rows(search).getCount());
    }

    @Test
    public void searchDishOpensResultsThenDishAndRestaurant() {
        // The dish tab shows one row per dish name, with the number of dishes as its subtitle.
        // Tapping the row lists each restaurant's dish, in no fixed order.
        FullSearch search = search("paneer", true);
        assertEquals(Arrays.asList("Paneer Tikka"), texts(rows(search), R.id.title));
        assertEquals(Arrays.asList("2 dishes"), texts(rows(search), R.id.subtitle));

        click(rows(search).getChildAt(0));
        DishSearchResults results = next(search, DishSearchResults.class);
        assertEquals("Paneer Tikka", text(results, R.id.searchTitle));
        RecyclerView list = results.findViewById(R.id.searchrelist);
        assertEquals(Arrays.asList("Paneer Tikka", "Paneer Tikka"), texts(list, R.id.dishName));
        List<String> places = texts(list, R.id.dishres);
        assertEquals(Arrays.asList("@Bombay Bites", "@Spice Route"), sorted(texts(list, R.id.dishres)));

        // With exactly two rows, 1 - spice is the index of the other restaurant's row.
        int spice = places.indexOf("@Spice Route");
        // The dish image opens ViewSingleDish with the dish, category and restaurant ids, and that
        // screen stays open.
        click(list.getChildAt(spice).findViewById(R.id.dishImage));
        Intent dish = shadowOf(results).getNextStartedActivity();
        assertEquals(ViewSingleDish.class.getName(), dish.getComponent().getClassName());
        assertEquals("dish1", dish.getStringExtra("dish_ID"));
        assertEquals("cat1", dish.getStringExtra("cat_ID"));
        assertEquals("res1", dish.getStringExtra("res_ID"));
        ViewSingleDish single = open(ViewSingleDish.class, dish);
        assertFalse(single.isFinishing());

        // The restaurant label on the other row opens the page for res2.
        click(list.getChildAt(1 - spice).findViewById(R.id.dishres));
        RestaurantPage page = next(results, RestaurantPage.class);
        assertEquals("res2", page.getIntent().getStringExtra("res_ID"));
        assertEquals("Bombay Bites", text(page, R.id.nametitle));
    }

    @Test
    public void dishSearchNamesOneRestaurantAndSkipsHiddenOnes() {
        // Adds a Paneer Tikka entry pointing at res4. The results list below still shows only two
        // restaurants, so this entry adds no row.
        Map<String, Object> hiddenEntry = new HashMap<>();
        hiddenEntry.put("dishID", "dish9");
        hiddenEntry.put("catID", "cat1");
        hiddenEntry.put("resID", "res4");
        write("Mumbai/Dishes/Paneer Tikka/k3", hiddenEntry);

        // A dish found at one restaurant names it as "@" plus the restaurant name; "secret" finds
        // nothing.
        FullSearch search = search("butter", true);
        assertEquals(Arrays.asList("@Spice Route"), texts(rows(search), R.id.subtitle));
        ((SearchView) search.findViewById(R.id.searchBar)).setQuery("secret", false);
        idle();
        assertEquals(0, rows(search).getCount());

        ((SearchView) search.findViewById(R.id.searchBar)).setQuery("paneer", false);
        idle();
        click(rows(search).getChildAt(0));
        RecyclerView list = next(search, DishSearchResults.class).findViewById(R.id.searchrelist);
        assertEquals(Arrays.asList("@Bombay Bites", "@Spice Route"), sorted(texts(list, R.id.dishres)));
    }

    @Test
    public void tappingATabTwiceListsEachRowOnce() {
        // Tapping the same tab twice before querying still lists each match once, on both tabs.
        FullSearch search = search("", false);
        assertEquals(Arrays.asList("Spice Route"), tapBoth(search, R.id.byRes, R.id.byRes, "spice"));
        assertEquals(Arrays.asList("Paneer Tikka"), tapBoth(search, R.id.byDish, R.id.byDish, "paneer"));
        // After the double taps, a plain query still gives a single row.
        query(search, "butter");
        assertEquals(Arrays.asList("Butter Chicken"), texts(rows(search), R.id.title));
    }

    @Test
    public void lateDishLookupsKeepTheQueryAndTheTab() {
        FullSearch search = search("", false);
        // Switches to dishes, then runs one task at a time until dishesIndexed is set. The cap of
        // 20 keeps the loop finite if the flag never becomes true.
        search.findViewById(R.id.byDish).performClick();
        for (int task = 0; task < 20 && !search.dishesIndexed; task++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        // Typed once the dish list has come, before its per-dish restaurant lookups answer.
        query(search, "butter");
        assertEquals(Arrays.asList("Butter Chicken"), texts(rows(search), R.id.title));
        query(search, "paneer");
        assertEquals(Arrays.asList("Paneer Tikka"), texts(rows(search), R.id.title));

        // The restaurant tab chosen before the lookups answer stays on the restaurants.
        assertEquals(Arrays.asList("Spice Route"), tapBoth(search, R.id.byDish, R.id.byRes, "spice"));
    }
}
