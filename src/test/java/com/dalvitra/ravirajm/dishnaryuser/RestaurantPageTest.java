/*
 * Robolectric tests for the restaurant detail screen, reached the way a user reaches it:
 * pageIntent taps a named row on the home list and captures the intent that tap fires, and page
 * opens that intent. Each test seeds or changes stored data with write, reads stored paths back
 * with read, and checks the screen's labels, outlet rows, dialogs and outgoing intents. Some tests
 * write after the page is open to show that counts and rows follow live changes. Others destroy
 * the activities first to show that they stop following. The static fields hasActiveSession and
 * needRefresh on RestaurantPage are read or set directly by the tests.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantPageTest extends AppTest {

    /**
     * The index found among the rendered name texts is used directly as a child position, so the
     * name must belong to a row that is currently laid out in the list.
     */
    private static Intent pageIntent(String name) {
        RestaurantList home = home();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        click(list.getChildAt(texts(list, R.id.name).indexOf(name)));
        // getNextStartedActivity hands back the intent the tap started instead of launching it, so
        // callers can open it themselves or pass it to an ActivityController.
        return shadowOf(home).getNextStartedActivity();
    }

    private static RestaurantPage page(String name) {
        return open(RestaurantPage.class, pageIntent(name));
    }

    @Test
    public void showsRestaurantDetailsHoursOutletsAndCounts() {
        RestaurantPage page = page("Spice Route");
        assertEquals("Spice Route", text(page, R.id.nametitle));
        // The type label ends with two spaces and a dash, and the expected text has to match that
        // exactly.
        assertEquals("Casual Dining  —", text(page, R.id.typeLabel));
        assertEquals("North Indian, Mughlai", text(page, R.id.cuisineLabel));
        // With two outlets, the location title shows a count rather than a single place name.
        assertEquals("2 locations", text(page, R.id.locationtitle));
        // Hour labels begin with a space; Sunday has no timing and reads " CLOSED".
        assertEquals(" 11am - 11pm", text(page, R.id.mondayLabel));
        assertEquals(" CLOSED", text(page, R.id.sunLabel));
        // A count of one takes the singular form; countsFollowPluralRulesLive covers two and zero.
        assertEquals("1 review", text(page, R.id.reviewcount));
        assertEquals("1 recommendation", text(page, R.id.votestatlabel));
        RecyclerView outlets = page.findViewById(R.id.outletsrec);
        assertEquals(Arrays.asList("Lower Parel", "Powai"), texts(outlets, R.id.outletname));
        assertEquals(Arrays.asList("12 Mill Compound, Lower Parel", "4 Lake Road, Powai"),
                texts(outlets, R.id.outletaddress));
        // The loading indicator is gone once the data has been bound.
        assertEquals(View.GONE, page.findViewById(R.id.respageLoading).getVisibility());
    }

    @Test
    public void outletAddressDialogCallsAndGivesDirections() {
        RestaurantPage page = page("Spice Route");
        // Row 1 is the second outlet, so the phone number and geo position checked below belong to
        // that outlet.
        View address = ((RecyclerView) page.findViewById(R.id.outletsrec)).getChildAt(1).findViewById(R.id.outletaddress);

        click(address);
        // The positive button dials the outlet: ACTION_DIAL with a tel: URI.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+912200000002", dial.getDataString());

        // Each choice closes the dialog, so the address is tapped again before the neutral button.
        click(address);
        tapDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button starts a chooser; the wrapped geo VIEW intent is read from
        // EXTRA_INTENT and carries the coordinates with the restaurant name as the query.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent maps = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("geo:19.1176,72.9060?q=Spice Route", maps.getDataString());
    }

    @Test
    public void dayWithoutAmOrPmShowsClosed() {
        // Each timing entry is a day followed by hours. "Mon 6pm - 11pm" shows " 6pm - 11pm",
        // while "Wed" has no am or pm and shows " CLOSED".
        write("Mumbai/Restaurants/res1/resTimings/t1/day", "Mon 6pm - 11pm");
        write("Mumbai/Restaurants/res1/resTimings/t2/day", "Tue 9am - 11am");
        write("Mumbai/Restaurants/res1/resTimings/t3/day", "Wed");
        RestaurantPage page = page("Spice Route");
        assertEquals(" 6pm - 11pm", text(page, R.id.mondayLabel));
        assertEquals(" 9am - 11am", text(page, R.id.tuesLabel));
        assertEquals(" CLOSED", text(page, R.id.wedLabel));
    }

    @Test
    public void countsFollowPluralRulesLive() {
        RestaurantPage page = page("Spice Route");
        // These writes happen after the page is open, so the counts move from one to two without
        // reopening the page.
        write("res-activity-rating/res1/reviews/-rev2", Map.of("value", "Good", "date", "03 Dec 2026", "uid", "user-b", "rated", "5"));
        write("res-activity-rating/res1/recomms/user-b/value", "-act-b");
        assertEquals("2 reviews", text(page, R.id.reviewcount));
        assertEquals("2 recommendations", text(page, R.id.votestatlabel));

        // Deleting the whole activity node drops both counts to zero, which shows the "yet" texts.
        // With no reviews, the view-reviews tap starts no activity.
        write("res-activity-rating/res1", null);
        assertEquals("No reviews yet", text(page, R.id.reviewcount));
        assertEquals("No recommendations yet", text(page, R.id.votestatlabel));
        click(page.findViewById(R.id.viewReviews));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void recommendAndTakeItBack() {
        RestaurantPage page = page("Spice Route");
        // Recommending stores a generated activity key under recomms/<uid>/value. The same key
        // indexes the user's activity entry, which has type res-recomm and the restaurant id.
        click(page.findViewById(R.id.recccThisPlace));
        String key = (String) read("res-activity-rating/res1/recomms/" + uid + "/value");
        assertEquals("res-recomm", read("user-profiles/" + uid + "/activity/" + key + "/type"));
        assertEquals("res1", read("user-profiles/" + uid + "/activity/" + key + "/resID"));
        assertEquals("You've recommended this place", text(page, R.id.recccThisPlace));
        assertEquals("2 recommendations", text(page, R.id.votestatlabel));

        // A second tap undoes the first: both stored nodes are removed, and the label and count
        // return to their earlier values.
        click(page.findViewById(R.id.recccThisPlace));
        assertNull(read("res-activity-rating/res1/recomms/" + uid));
        assertNull(read("user-profiles/" + uid + "/activity/" + key));
        assertEquals("Recommend this place", text(page, R.id.recccThisPlace));
        assertEquals("1 recommendation", text(page, R.id.votestatlabel));
    }

    @Test
    public void addRestaurantReview() {
        // Bombay Bites (res2) starts with no reviews, so the new review is the only one under its
        // node.
        RestaurantPage page = page("Bombay Bites");
        assertEquals("No reviews yet", text(page, R.id.reviewcount));
        click(page.findViewById(R.id.reviewThisPlace));
        RestaurantAddReview add = next(page, RestaurantAddReview.class);
        ((EditText) add.findViewById(R.id.outletaddress)).setText("Best vada pav in town");
        click(add.findViewById(R.id.ratenow));
        // Saving closes the add-review screen.
        assertTrue(add.isFinishing());

        @SuppressWarnings("unchecked")
        Map<String, Object> reviews = (Map<String, Object>) read("res-activity-rating/res2/reviews");
        // Exactly one review is pushed. Its generated key is reused for the user's activity entry,
        // which ties the two records together.
        assertEquals(1, reviews.size());
        String key = reviews.keySet().iterator().next();
        Map<?, ?> review = (Map<?, ?>) reviews.get(key);
        assertEquals("Best vada pav in town", review.get("value"));
        assertEquals(uid, review.get("uid"));
        // The test never sets a rating, yet the stored value is the string "5".
        assertEquals("5", review.get("rated"));
        // The date is stored as two digits, a month word and a four-digit year.
        assertTrue(((String) review.get("date")).matches("\\d\\d \\S+ \\d{4}"));
        Map<?, ?> activity = (Map<?, ?>) read("user-profiles/" + uid + "/activity/" + key);
        assertEquals("res-review", activity.get("type"));
        assertEquals("Best vada pav in town", activity.get("value"));
        assertEquals("res2", activity.get("resID"));
        // Back on the page, the count and the button label already reflect the new review.
        assertEquals("1 review", text(page, R.id.reviewcount));
        assertEquals("Edit your review", text(page, R.id.reviewThisPlace));
    }

    @Test
    public void reviewMustBeFiveToFourHundredCharacters() {
        RestaurantPage page = page("Bombay Bites");
        // reviewButton is a second way into the add-review screen, separate from reviewThisPlace.
        click(page.findViewById(R.id.reviewButton));
        RestaurantAddReview add = next(page, RestaurantAddReview.class);
        EditText field = add.findViewById(R.id.outletaddress);
        View button = add.findViewById(R.id.ratenow);
        // The save button is off when the text is empty and stays off at four characters ("Okay");
        // it turns on at five ("Okay!").
        assertFalse(button.isEnabled());
        field.setText("Okay");
        assertFalse(button.isEnabled());
        field.setText("Okay!");
        assertTrue(button.isEnabled());
        // The text is 401 'a' characters (NUL characters replaced). The field keeps only 400, and
        // the counter reads 400/400.
        field.setText(new String(new char[401]).replace('\0', 'a'));
        assertEquals(400, field.length());
        assertEquals("400/400", text(add, R.id.textcount));
    }

    @Test
    public void editOwnReview() {
        // A seeded review by the current uid, together with its matching activity entry, makes the
        // page offer editing instead of a new review.
        write("res-activity-rating/res1/reviews/-mine", Map.of("value", "Nice place", "date", "03 Dec 2026", "uid", uid, "rated", "5"));
        write("user-profiles/" + uid + "/activity/-mine", Map.of("value", "Nice place", "type", "res-review", "resID", "res1"));
        RestaurantPage page = page("Spice Route");
        assertEquals("Edit your review", text(page, R.id.reviewThisPlace));
        click(page.findViewById(R.id.reviewThisPlace));
        EditResReview edit = next(page, EditResReview.class);
        EditText field = edit.findViewById(R.id.outletaddress);
        assertEquals("Nice place", field.getText().toString());

        // Editing applies the same five-character minimum: "Nice" has four, so saving is off.
        field.setText("Nice");
        assertFalse(edit.findViewById(R.id.ratenow).isEnabled());
        field.setText("Nice place, slow service");
        click(edit.findViewById(R.id.ratenow));
        assertTrue(edit.isFinishing());
        // The new text goes to both the review node and the activity node under the shared key.
        assertEquals("Nice place, slow service", read("res-activity-rating/res1/reviews/-mine/value"));
        assertEquals("Nice place, slow service", read("user-profiles/" + uid + "/activity/-mine/value"));
        // Two reviews: the seeded one plus the one already stored.
        assertEquals("2 reviews", text(page, R.id.reviewcount));
    }

    @Test
    public void editWhoseReviewWasRemovedElsewhereSavesNothing() {
        write("res-activity-rating/res1/reviews/-mine", Map.of("value", "Nice place", "date", "03 Dec 2026", "uid", uid, "rated", "5"));
        RestaurantPage page = page("Spice Route");
        // The review disappears after the page has loaded, so the page still offers editing.
        // Saving then keeps the screen open, shows a toast and writes nothing, leaving only the
        // original review.
        write("res-activity-rating/res1/reviews/-mine", null);
        click(page.findViewById(R.id.reviewThisPlace));
        EditResReview edit = next(page, EditResReview.class);
        ((EditText) edit.findViewById(R.id.outletaddress)).setText("Nice place, slow service");
        click(edit.findViewById(R.id.ratenow));
        assertFalse(edit.isFinishing());
        assertEquals("Your review has not loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Map<?, ?>) read("res-activity-rating/res1/reviews")).size());
    }

    @Test
    public void closedPageAndReviewsFollowNoMoreChanges() {
        // The activity is built through a controller so it can be destroyed later; idle lets the
        // pending reads finish.
        ActivityController<RestaurantPage> shown = Robolectric.buildActivity(RestaurantPage.class, pageIntent("Spice Route")).setup();
        idle();
        RestaurantPage page = shown.get();
        click(page.findViewById(R.id.viewReviews));
        ActivityController<ViewResReviews> reviews = Robolectric.buildActivity(ViewResReviews.class, shadowOf(page).getNextStartedActivity()).setup();
        idle();
        // Both adapters are captured before the activities are destroyed so their counts can be
        // checked afterwards.
        RecyclerView.Adapter<?> reviewRows = ((RecyclerView) reviews.get().findViewById(R.id.resReviews)).getAdapter();
        RecyclerView.Adapter<?> outletRows = ((RecyclerView) page.findViewById(R.id.outletsrec)).getAdapter();
        reviews.pause().stop().destroy();
        shown.pause().stop().destroy();

        // None of these writes reach the destroyed screens: one review row, two outlet rows and
        // the old counts remain.
        write("res-activity-rating/res1/reviews/-rev2", Map.of("value", "Good", "date", "03 Dec 2026", "uid", "user-b", "rated", "5"));
        write("res-activity-rating/res1/recomms/user-b/value", "-act-b");
        write("Mumbai/Restaurants/res1/outlets/out2", null);
        assertEquals(1, reviewRows.getItemCount());
        assertEquals(2, outletRows.getItemCount());
        assertEquals("1 review", text(page, R.id.reviewcount));
        assertEquals("1 recommendation", text(page, R.id.votestatlabel));
    }

    @Test
    public void readRestaurantReviews() {
        RestaurantPage page = page("Spice Route");
        click(page.findViewById(R.id.viewReviews));
        ViewResReviews reviews = next(page, ViewResReviews.class);
        RecyclerView list = reviews.findViewById(R.id.resReviews);
        // The single stored review shows its reviewer's name and its text.
        assertEquals(Arrays.asList("Asha"), texts(list, R.id.username));
        assertEquals(Arrays.asList("Lovely food and quick service"), texts(list, R.id.outletaddress));
    }

    /**
     * Taps the photo in the given outlet row and returns the intent that tap starts.
     */
    private static Intent tapOutletPhoto(RestaurantPage page, int row) {
        click(((RecyclerView) page.findViewById(R.id.outletsrec)).getChildAt(row).findViewById(R.id.outletphoto));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void eachOutletPhotoOpensItsOwnPhotosOnceFullScreen() {
        RestaurantPage page = page("Spice Route");
        // Photo URLs are android.resource URIs that point at drawables in the app package.
        String pics = "android.resource://com.dalvitra.ravirajm.dishnaryuser/drawable/";
        Intent intent = tapOutletPhoto(page, 0);
        // Row 0 passes these two URLs in this order, starting at position 0.
        assertEquals(Arrays.asList(pics + "sample_outlet", pics + "sample_restaurant"), intent.getStringArrayListExtra("url"));
        assertEquals(0, intent.getIntExtra("pos", -1));

        // Live changes bind the rows again; a second outlet gets a photo of its own.
        write("Mumbai/Restaurants/res1/outlets/out2/photos/q1/url", pics + "sample_dish");
        // Changing out1's phone rebinds the rows. Row 0 must still list the same two URLs, not an
        // appended copy.
        write("Mumbai/Restaurants/res1/outlets/out1/phone", "+912200000009");
        assertEquals(Arrays.asList(pics + "sample_outlet", pics + "sample_restaurant"),
                tapOutletPhoto(page, 0).getStringArrayListExtra("url"));
        // Row 1 gets only the photo just written for out2.
        assertEquals(Arrays.asList(pics + "sample_dish"), tapOutletPhoto(page, 1).getStringArrayListExtra("url"));

        // The first intent, opened full screen, gives one page for each of its two URLs.
        FullScreenImage full = open(FullScreenImage.class, intent);
        RecyclerView pages = full.findViewById(R.id.fullImageRecycler);
        assertEquals(2, pages.getAdapter().getItemCount());
    }

    @Test
    public void menuGetsOrderingAndDrinkFlags() {
        RestaurantPage spice = page("Spice Route");
        // The menu opens DishesView with two flags. Spice Route sets both to true and Bombay Bites
        // sets both to false. Each default is the opposite of the expected value, so a missing
        // extra fails the check.
        click(spice.findViewById(R.id.editMenu));
        Intent menu = shadowOf(spice).getNextStartedActivity();
        assertEquals(DishesView.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("hasOrdering", false));
        assertTrue(menu.getBooleanExtra("hasDrinkMenu", false));

        RestaurantPage bites = page("Bombay Bites");
        click(bites.findViewById(R.id.editMenu));
        menu = shadowOf(bites).getNextStartedActivity();
        assertFalse(menu.getBooleanExtra("hasOrdering", true));
        assertFalse(menu.getBooleanExtra("hasDrinkMenu", true));
    }

    @Test
    public void previousOrdersLinkOnlyWithPastSessions() {
        // A past session for res1 with no activeSession leaves the flag false and shows the link,
        // which opens orderOldSessionsView for res1.
        write("user-orders/" + uid + "/res1/sessions/-s1/sessionIDvalue", "-s1");
        RestaurantPage spice = page("Spice Route");
        assertFalse(RestaurantPage.hasActiveSession);
        View link = spice.findViewById(R.id.previousOrders);
        assertEquals(View.VISIBLE, link.getVisibility());
        click(link);
        Intent old = shadowOf(spice).getNextStartedActivity();
        assertEquals(orderOldSessionsView.class.getName(), old.getComponent().getClassName());
        assertEquals("res1", old.getStringExtra("res_ID"));

        // An activeSession for res2 turns the static flag on and hides the link. Because the flag
        // is static, it reflects the page opened most recently.
        write("user-orders/" + uid + "/res2/activeSession", "-s2");
        RestaurantPage bites = page("Bombay Bites");
        assertTrue(RestaurantPage.hasActiveSession);
        assertEquals(View.GONE, bites.findViewById(R.id.previousOrders).getVisibility());
    }

    @Test
    public void resumeReloadsOnlyWhenRefreshIsNeeded() {
        ActivityController<RestaurantPage> controller = Robolectric.buildActivity(RestaurantPage.class, pageIntent("Spice Route")).setup();
        idle();
        RestaurantPage first = controller.get();
        // With needRefresh false, a pause and resume keep the same activity instance.
        controller.pause().resume();
        idle();
        assertSame(first, controller.get());

        // With needRefresh set, resume replaces the activity with a new instance and clears the
        // flag; the new instance shows the same restaurant again.
        RestaurantPage.needRefresh = true;
        controller.pause().resume();
        idle();
        assertFalse(RestaurantPage.needRefresh);
        assertNotSame(first, controller.get());
        assertEquals("Spice Route", text(controller.get(), R.id.nametitle));
    }
}
