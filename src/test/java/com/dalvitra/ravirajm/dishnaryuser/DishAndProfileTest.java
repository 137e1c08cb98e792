/*
 * Drives the dish page, reviews, photo grid and pager, profile feed and saved-dishes list on the
 * sample database, and checks both the screens and the nodes the app writes. Each action by the
 * user is one entry under user-profiles/<uid>/activity, keyed by a push key. Per-dish nodes
 * (dish-activity-votes, -pinned, -reviews, -photo) point back to that key, so most tests read the
 * index node first and then follow its key into the activity. Several tests keep an activity's
 * controller, destroy the screen, then write data to show that its listeners no longer act.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DishAndProfileTest extends AppTest {

    /**
     * Resource URI of a bundled drawable, written as a photo's value so that pictures load without
     * a network; the sample dish's picture is expected to hold the same string.
     */
    static final String PIC = "android.resource://com.dalvitra.ravirajm.dishnaryuser/drawable/sample_dish";
    /**
     * Formatted in the default locale each run, so it matches the date the app stamps on entries
     * written during the test.
     */
    static final String TODAY = new SimpleDateFormat("dd MMM yyyy").format(new Date());

    /**
     * A fresh folder per test, pointed at by "firebase.storage.dir" in ownPhoto so that photo
     * deletion works on real files.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @After
    public void forgetStorage() {
        // The property is set only by tests that upload a photo; clearing it keeps later tests
        // from reusing a folder JUnit has already removed.
        System.clearProperty("firebase.storage.dir");
    }

    /** Home, Spice Route, its menu, then the named dish's picture. */
    private static ViewSingleDish openDish(String name) {
        return open(ViewSingleDish.class, dishIntent(name));
    }

    /**
     * Relies on Spice Route being the first row of the home list and on the named dish being laid
     * out in its menu. The dish page's intent is returned without opening it, so a test can build
     * the activity by stages.
     */
    private static Intent dishIntent(String name) {
        RestaurantList home = home();
        click(((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0));
        RestaurantPage page = next(home, RestaurantPage.class);
        click(page.findViewById(R.id.editMenu));
        DishesView menu = next(page, DishesView.class);
        // The dish picture, not the row, is what starts the dish page.
        click(row((RecyclerView) menu.findViewById(R.id.dishRecycler), R.id.dishName, name).findViewById(R.id.dishImage));
        return shadowOf(menu).getNextStartedActivity();
    }

    /** As next, but keeps the screen's controller, so that a test can close it. */
    private static <T extends Activity> ActivityController<T> nextKept(Activity from, Class<T> screen) {
        // Unlike next, this neither checks the class nor fails on a missing intent; a wrong screen
        // shows up as a failure later in the test.
        ActivityController<T> opened = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup();
        idle();
        return opened;
    }

    private static void close(ActivityController<?> screen) {
        // After destroy, get() still returns the same instance, so a test can read its views to
        // see they no longer change.
        screen.pause().stop().destroy();
    }

    private static int rows(Activity screen, int list) {
        // Counts adapter items rather than children, since a destroyed screen is not laid out
        // again.
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Prefix match because menu rows add marks after the name, as in "Paneer Tikka V ★";
            // the first laid-out row that matches wins.
            if (text(list.getChildAt(i), id).startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches under a view instead of a whole activity, for rows of a list.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Takes key, value, key, value; an odd count fails with an index error. The HashMap is
     * compared with what read returns, and map equality ignores the map's class.
     */
    private static Map<Object, Object> map(Object... pairs) {
        Map<Object, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private String act(String key) {
        // With an empty key this gives the activity folder itself, as
        // lateReplyForEarlierEntryLeavesReusedRowAlone uses it.
        return "user-profiles/" + uid + "/activity/" + key;
    }

    private void activity(String key, String type, String catID, String dishID, String value) {
        // Writes an entry shaped as the app writes one, always for res1 in Mumbai, so the feed and
        // saved list can resolve it.
        write(act(key), map("value", value, "date", TODAY, "type", type,
                "resID", "res1", "catID", catID, "dishID", dishID, "city", "Mumbai"));
    }

    @Test
    public void votesAndSavesDishFromMenu() {
        // Paneer Tikka is dish1 in cat1 of res1; the sample already holds one vote, one photo and
        // one review on it.
        ViewSingleDish dish = openDish("Paneer Tikka");
        assertEquals("Paneer Tikka", text(dish, R.id.dishName));
        assertEquals("@Spice Route", text(dish, R.id.dishLocation));
        assertEquals("▲1", text(dish, R.id.voteLabel));
        assertEquals("SAVE", text(dish, R.id.dishPinButton));
        assertEquals("1", text(dish, R.id.dishphotocount));
        RecyclerView reviews = dish.findViewById(R.id.dishReviews);
        assertEquals(Arrays.asList("Smoky and soft"), texts(reviews, R.id.outletaddress));
        assertEquals(Arrays.asList("Asha"), texts(reviews, R.id.username));

        click(dish.findViewById(R.id.voteLabel));
        assertEquals("▲2", text(dish, R.id.voteLabel));
        // The vote index holds the activity key of this user's vote, which then must hold the full
        // entry.
        String vote = (String) read("dish-activity-votes/dish1/" + uid + "/value");
        assertEquals(map("value", "true", "date", TODAY, "type", "dish-vote",
                "resID", "res1", "catID", "cat1", "dishID", "dish1", "city", "Mumbai"), read(act(vote)));

        click(dish.findViewById(R.id.dishPinButton));
        assertEquals("SAVED", text(dish, R.id.dishPinButton));
        // A save follows the same two-node pattern, under dish-activity-pinned and type dish-pin.
        String pin = (String) read("dish-activity-pinned/dish1/" + uid + "/value");
        assertEquals("dish-pin", read(act(pin) + "/type"));
    }

    @Test
    public void secondTapTakesBackVoteAndSave() {
        ViewSingleDish dish = openDish("Paneer Tikka");
        click(dish.findViewById(R.id.voteLabel));
        click(dish.findViewById(R.id.dishPinButton));
        String vote = (String) read("dish-activity-votes/dish1/" + uid + "/value");
        String pin = (String) read("dish-activity-pinned/dish1/" + uid + "/value");

        click(dish.findViewById(R.id.voteLabel));
        click(dish.findViewById(R.id.dishPinButton));
        assertEquals("▲1", text(dish, R.id.voteLabel));
        assertEquals("SAVE", text(dish, R.id.dishPinButton));
        // Only the sample user's vote is left, so the undo removes just this user's child.
        assertEquals(map("user-asha", map("value", "-act-asha-2")), read("dish-activity-votes/dish1"));
        // No one else had saved the dish, so the whole node is gone.
        assertNull(read("dish-activity-pinned/dish1"));
        assertNull(read(act(vote)));
        assertNull(read(act(pin)));
    }

    @Test
    public void dishWithoutActivityShowsPlaceholders() {
        // dish2 has no votes, photos or reviews in the sample, so every counter falls back to its
        // placeholder text.
        ViewSingleDish dish = openDish("Chicken Seekh Kebab");
        assertEquals("▲ vote", text(dish, R.id.voteLabel));
        assertEquals("+", text(dish, R.id.dishphotocount));
        assertEquals("Review this dish", text(dish, R.id.reviewThisDish));
        assertEquals(0, ((RecyclerView) dish.findViewById(R.id.dishReviews)).getChildCount());
    }

    @Test
    public void reviewsDishAndSeesItOnPage() {
        ViewSingleDish dish = openDish("Paneer Tikka");
        click(dish.findViewById(R.id.reviewThisDish));
        DishAddReview review = next(dish, DishAddReview.class);
        assertEquals("Paneer Tikka", text(review, R.id.dish_torate_name));
        ((EditText) review.findViewById(R.id.outletaddress)).setText("Charred well");
        click(review.findViewById(R.id.ratenow));
        // Saving a review closes the editor.
        assertTrue(review.isFinishing());

        Map<?, ?> reviews = new HashMap<>((Map<?, ?>) read("dish-activity-reviews/dish1"));
        assertEquals(2, reviews.size());
        // Dropping the sample review's key leaves the push key of the new one, which is also the
        // key of its activity entry.
        reviews.keySet().remove("-drev1");
        String key = (String) reviews.keySet().iterator().next();
        assertEquals(map("value", "Charred well", "date", TODAY, "uid", uid), reviews.get(key));
        assertEquals(map("value", "Charred well", "date", TODAY, "type", "dish-review",
                "resID", "res1", "catID", "cat1", "dishID", "dish1", "city", "Mumbai"), read(act(key)));

        // Compared as sets, since the test does not fix the order reviews are shown in; the dish
        // page below the editor picks up the new one while open.
        assertEquals(new HashSet<>(Arrays.asList("Smoky and soft", "Charred well")),
                new HashSet<>(texts((RecyclerView) dish.findViewById(R.id.dishReviews), R.id.outletaddress)));
        assertEquals("Edit your review", text(dish, R.id.reviewThisDish));
    }

    @Test
    public void editingLoadsAndRewritesOwnReview() {
        // Pre-writes this user's own review and its activity, both under "-mine", as the app would
        // have.
        write("dish-activity-reviews/dish1/-mine", map("uid", uid, "value", "Too salty", "date", TODAY));
        activity("-mine", "dish-review", "cat1", "dish1", "Too salty");
        ViewSingleDish dish = openDish("Paneer Tikka");
        assertEquals("Edit your review", text(dish, R.id.reviewThisDish));

        click(dish.findViewById(R.id.reviewThisDish));
        DishAddReview review = next(dish, DishAddReview.class);
        EditText field = review.findViewById(R.id.outletaddress);
        assertEquals("Too salty", field.getText().toString());
        field.setText("Better now");
        click(review.findViewById(R.id.ratenow));

        assertEquals("Better now", read("dish-activity-reviews/dish1/-mine/value"));
        assertEquals("Better now", read(act("-mine") + "/value"));
        // Still two reviews: the edit rewrites "-mine" in place rather than pushing a new key.
        assertEquals(2, ((Map<?, ?>) read("dish-activity-reviews/dish1")).size());
    }

    private void ownPhoto(String dishID, String aid, String source) throws Exception {
        // Storage is read from this folder, which starts empty for each test.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        // An empty file at user_dishes/<source>.jpg gives the delete a stored object to remove.
        new File(storage.newFolder("user_dishes"), source + ".jpg").createNewFile();
        write("dish-activity-photo/" + dishID + "/" + aid,
                map("date", TODAY, "uid", uid, "value", PIC, "source", source, "aid", aid));
        activity(aid, "dish-photo", "cat1", dishID, PIC);
    }

    /**
     * Set by openPhoto so tests can reach the grid's list and close the pager afterwards.
     */
    DishImagesGrid grid;
    ActivityController<DishPicViewer> pager;

    private View openPhoto(ViewSingleDish dish, int index) {
        click(dish.findViewById(R.id.dishphotobtn));
        grid = next(dish, DishImagesGrid.class);
        click(((RecyclerView) grid.findViewById(R.id.dishGrid)).getChildAt(index));
        pager = nextKept(grid, DishPicViewer.class);
        // The grid passes the tapped cell's index as "position".
        assertEquals(index, pager.get().getIntent().getIntExtra("position", -1));
        // The pager's first laid-out page, which the tests treat as the photo that was opened.
        return ((RecyclerView) pager.get().findViewById(R.id.dishImagesRecycler)).getChildAt(0);
    }

    private static void delete(View page) {
        click(page.findViewById(R.id.deleteImage));
        // Delete asks first; this presses its positive button.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void deletesOwnPhotoFromPager() throws Exception {
        ownPhoto("dish1", "-ph2", "mine");
        ViewSingleDish dish = openDish("Paneer Tikka");
        assertEquals("2", text(dish, R.id.dishphotocount));
        // Index 1 is the user's own photo, after the sample's one.
        View page = openPhoto(dish, 1);
        RecyclerView photos = grid.findViewById(R.id.dishGrid);
        assertEquals(2, photos.getChildCount());
        // The uploader name comes from info/name written in freshApp.
        assertEquals("guest", text(page, R.id.usernamePic));
        assertEquals(View.VISIBLE, page.findViewById(R.id.deleteImage).getVisibility());
        delete(page);

        assertNull(read("dish-activity-photo/dish1/-ph2"));
        assertNull(read(act("-ph2")));
        // Deleting removes the photo node, its activity entry and the stored file together.
        assertFalse(new File(storage.getRoot(), "user_dishes/mine.jpg").exists());
        // The grid behind the pager drops the cell while still open, and the dish page's count
        // follows.
        assertEquals(1, photos.getChildCount());
        assertEquals("1", text(dish, R.id.dishphotocount));
    }

    @Test
    public void othersPhotoHasNoDeleteButton() {
        // Index 0 is the sample photo, uploaded by another user, so no delete is offered.
        View page = openPhoto(openDish("Paneer Tikka"), 0);
        assertEquals("Asha", text(page, R.id.usernamePic));
        assertEquals(View.GONE, page.findViewById(R.id.deleteImage).getVisibility());
    }

    @Test
    public void deletingLastPhotoClosesPager() throws Exception {
        // dish2 has no photos in the sample, so this one is the only photo.
        ownPhoto("dish2", "-ph3", "only");
        ViewSingleDish dish = openDish("Chicken Seekh Kebab");
        View page = openPhoto(dish, 0);
        delete(page);
        // The page's context is the pager activity itself.
        assertTrue(((DishPicViewer) page.getContext()).isFinishing());
        assertEquals("+", text(dish, R.id.dishphotocount));
    }

    @Test
    public void dishPictureOpensFullScreen() {
        ViewSingleDish dish = openDish("Paneer Tikka");
        click(dish.findViewById(R.id.dish_image));
        DishImageViewer viewer = next(dish, DishImageViewer.class);
        // The full-screen viewer gets the dish's picture URI through the "url" extra.
        assertEquals(PIC, viewer.getIntent().getStringExtra("url"));
        assertFalse(viewer.isFinishing());
    }

    private static ProfileView openProfile() {
        RestaurantList home = home();
        click(home.findViewById(R.id.profile));
        return next(home, ProfileView.class);
    }

    @Test
    public void profileShowsCountsAndOpensFeedRows() {
        activity("-a1", "dish-pin", "cat1", "dish1", "true");
        activity("-a2", "dish-vote", "cat1", "dish1", "true");
        activity("-a3", "dish-review", "cat2", "dish3", "Rich gravy");
        // Empty catID and dishID: this entry is about the restaurant, shown by its name.
        activity("-a4", "res-recomm", "", "", "true");
        ProfileView profile = openProfile();
        assertEquals("guest", text(profile, R.id.profileName));
        assertEquals("1", text(profile, R.id.stat_saved));
        assertEquals("1", text(profile, R.id.stat_voted));
        assertEquals("1", text(profile, R.id.stat_reviewed));
        RecyclerView feed = profile.findViewById(R.id.activityrv);
        // Both the pin and the vote are on dish1, so a set of three names covers four entries.
        assertEquals(new HashSet<>(Arrays.asList("Paneer Tikka", "Butter Chicken", "Spice Route")),
                new HashSet<>(texts(feed, R.id.activity_text)));
        assertEquals(new HashSet<>(Arrays.asList("Saved ", "Recommended ", "Reviewed ")),
                new HashSet<>(texts(feed, R.id.activity_type)));
        View review = row(feed, R.id.activity_text, "Butter Chicken");
        // A review row shows its text in quotes.
        assertEquals("'Rich gravy'", text(review, R.id.activity_review));

        click(review);
        // The row opens the dish page for the entry's dishID in cat2, Butter Chicken.
        ViewSingleDish dish = next(profile, ViewSingleDish.class);
        assertEquals("Butter Chicken", text(dish, R.id.dishName));
        assertEquals("@Spice Route", text(dish, R.id.dishLocation));

        click(row(feed, R.id.activity_text, "Spice Route"));
        RestaurantPage page = next(profile, RestaurantPage.class);
        // The restaurant row passes the entry's city along.
        assertEquals("Mumbai", page.getIntent().getStringExtra("city"));
        assertEquals("Spice Route", text(page, R.id.nametitle));
    }

    @Test
    public void emptyProfileOpensNoSavedList() {
        ProfileView profile = openProfile();
        assertEquals("0", text(profile, R.id.stat_saved));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.noacti).getVisibility());
        click(profile.findViewById(R.id.stat_saved));
        // With no saved dishes, tapping the count starts nothing.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void savedDishesListOpensRestaurant() {
        activity("-a1", "dish-pin", "cat1", "dish1", "true");
        activity("-a2", "dish-vote", "cat2", "dish3", "true");
        ProfileView profile = openProfile();
        click(profile.findViewById(R.id.stat_saved));
        ViewFavDishes saved = next(profile, ViewFavDishes.class);
        RecyclerView list = saved.findViewById(R.id.dishRecycler);
        // Only pins are listed; the vote on dish3 is left out.
        assertEquals(Arrays.asList("Paneer Tikka"), texts(list, R.id.dishName));
        assertEquals(Arrays.asList("@Spice Route"), texts(list, R.id.dishres));

        // The restaurant label, not the whole row, opens the restaurant.
        click(list.getChildAt(0).findViewById(R.id.dishres));
        RestaurantPage page = next(saved, RestaurantPage.class);
        assertEquals("Mumbai", page.getIntent().getStringExtra("city"));
        assertEquals("Spice Route", text(page, R.id.nametitle));
    }

    @Test
    public void saveTappedBeforeItsStateCameAndClosedDishPageStayStill() {
        // Only created, so the page has not yet heard whether the dish is saved when the button is
        // tapped.
        ActivityController<ViewSingleDish> dish = Robolectric.buildActivity(ViewSingleDish.class, dishIntent("Paneer Tikka")).create();
        // Tapped before the page hears whether the dish is saved.
        dish.get().findViewById(R.id.dishPinButton).performClick();
        dish.start().resume().visible();
        idle();
        // The early tap saved nothing, and the later answer leaves the label at SAVE.
        assertEquals("SAVE", text(dish.get(), R.id.dishPinButton));

        close(dish);
        // Writes that would raise the vote count and add a review if the destroyed page still
        // listened.
        write("dish-activity-votes/dish1/" + uid + "/value", "-v");
        write("dish-activity-reviews/dish1/-r", map("uid", uid, "value", "Fine", "date", TODAY));
        assertEquals("▲1", text(dish.get(), R.id.voteLabel));
        assertEquals(1, rows(dish.get(), R.id.dishReviews));
    }

    @Test
    public void closedPagerNeitherFollowsPhotosNorCloses() {
        openPhoto(openDish("Paneer Tikka"), 0);
        close(pager);
        write("dish-activity-photo/dish1/-ph9", map("date", TODAY, "uid", uid, "value", PIC, "source", "x", "aid", "-ph9"));
        assertEquals(1, rows(pager.get(), R.id.dishImagesRecycler));
        // Removing every photo would close an open pager, as deletingLastPhotoClosesPager shows.
        write("dish-activity-photo/dish1", null);
        assertFalse(pager.get().isFinishing());
    }

    @Test
    public void savedRowShowsDishItIsReusedForAndClosedScreensFollowNoMore() {
        // dishID "gone" names no dish, so the row first shows the missing-dish text.
        activity("-a1", "dish-pin", "cat1", "gone", "true");
        RestaurantList home = home();
        click(home.findViewById(R.id.profile));
        ActivityController<ProfileView> profile = nextKept(home, ProfileView.class);
        click(profile.get().findViewById(R.id.stat_saved));
        ActivityController<ViewFavDishes> saved = nextKept(profile.get(), ViewFavDishes.class);
        RecyclerView list = saved.get().findViewById(R.id.dishRecycler);
        assertEquals("Dish is no longer available", text(list.getChildAt(0), R.id.dishName));
        // Changing only the dishID rebinds the same row, which must show the name and bring back
        // view2 hidden before.
        write(act("-a1") + "/dishID", "dish1");
        assertEquals("Paneer Tikka", text(list.getChildAt(0), R.id.dishName));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.view2).getVisibility());

        close(saved);
        close(profile);
        // A second pin that two destroyed screens would each pick up if still listening.
        activity("-a2", "dish-pin", "cat2", "dish3", "true");
        assertEquals(1, rows(saved.get(), R.id.dishRecycler));
        assertEquals(1, rows(profile.get(), R.id.activityrv));
    }

    @Test
    public void profileShowsWithoutFacebookSignIn() {
        RestaurantList home = home();
        // The profile must not depend on the sign-in type; it is shown for "facebook" and then
        // with no type at all.
        write("user-profiles/" + uid + "/info/type", "facebook");
        click(home.findViewById(R.id.profile));
        assertEquals("guest", text(next(home, ProfileView.class), R.id.profileName));
        write("user-profiles/" + uid + "/info/type", null);
        // Home stays open; each getNextStartedActivity takes one started intent, so next finds the
        // second profile.
        click(home.findViewById(R.id.profile));
        assertEquals("guest", text(next(home, ProfileView.class), R.id.profileName));
    }

    private static void shown(RecyclerView feed, int... ids) {
        for (int id : ids) {
            // Checks the first row only, which is the one every test here rewrites.
            assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(id).getVisibility());
        }
    }

    @Test
    public void reusedFeedRowShowsAllOfItsNewEntry() {
        activity("-a1", "dish-pin", "cat1", "gone", "true");
        RecyclerView feed = openProfile().findViewById(R.id.activityrv);
        // A missing dish puts its message in activity_type, hiding the other fields.
        assertEquals("Dish is no longer available", text(feed.getChildAt(0), R.id.activity_type));
        write(act("-a1") + "/dishID", "dish1");
        assertEquals("Paneer Tikka", text(feed.getChildAt(0), R.id.activity_text));
        shown(feed, R.id.activity_text, R.id.activity_date, R.id.activity_photo_card, R.id.activity_location);

        // Rewriting "-a1" replaces the whole entry, so the same row is now a restaurant review.
        activity("-a1", "res-review", "", "", "Lovely");
        // Passing through a missing restaurant first hides fields that the next bind must show
        // again.
        write(act("-a1") + "/resID", "gone");
        write(act("-a1") + "/resID", "res1");
        assertEquals("Spice Route", text(feed.getChildAt(0), R.id.activity_text));
        shown(feed, R.id.activity_type, R.id.activity_date, R.id.activity_photo_card, R.id.activity_review);

        activity("-a1", "dish-review", "cat2", "dish3", "Rich gravy");
        // Back to a dish review, whose location and review text must both be visible.
        assertEquals("'Rich gravy'", text(feed.getChildAt(0), R.id.activity_review));
        shown(feed, R.id.activity_location, R.id.activity_review);
    }

    @Test
    public void lateReplyForEarlierEntryLeavesReusedRowAlone() {
        RecyclerView feed = openProfile().findViewById(R.id.activityrv);
        ProfileView profile = (ProfileView) feed.getContext();
        DatabaseReference feedData = FirebaseDatabase.getInstance().getReference().child(act(""));
        // Each setValue replaces the whole activity folder, so after both only "-a2" remains.
        feedData.setValue(map("-a1", map("type", "dish-pin", "date", TODAY, "resID", "res1", "catID", "cat1", "dishID", "dish1", "city", "Mumbai")));
        feedData.setValue(map("-a2", map("type", "res-review", "date", TODAY, "resID", "res1", "value", "Nice", "city", "Mumbai")));
        // The feed hears of the saved dish and shows it, whose reads are still on the way when the
        // review takes its place in the same row.
        shadowOf(getMainLooper()).runOneTask();
        // A one-pixel scroll makes the list apply the change heard so far and bind the row,
        // without running the rest of the queue.
        feed.scrollBy(0, 1);
        shadowOf(getMainLooper()).runOneTask();
        feed.scrollBy(0, 1);
        idle();
        // The dish reads answered late must not overwrite the review now in that row, nor change
        // where a tap leads.
        assertEquals("Spice Route", text(feed.getChildAt(0), R.id.activity_text));
        click(feed.getChildAt(0));
        next(profile, RestaurantPage.class);
    }
}
