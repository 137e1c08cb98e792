/*
 * Covers the menu, its category drawer, the food and drink sides, and ordering in a session: the
 * PIN and table dialog, the options sheet, the cart, placing an order, asking for the bill and the
 * list of earlier sessions. Ordering state is shared through static fields of DishesView and
 * RestaurantPage, reset in freshApp, and through the session nodes under ordering/res1 and
 * user-orders. Tests that order call startSession before opening the menu, so the menu starts in
 * ordering mode; the rest start without a session.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuAndOrderingTest extends AppTest {

    /**
     * Food dish names as the menu renders them, with the vegetarian and recommended marks
     * appended.
     */
    private static final List<String> FOOD = asList("Paneer Tikka V ★", "Chicken Seekh Kebab", "Butter Chicken ★", "Dal Makhani V");
    private RestaurantPage page;
    /** Kept so that the menu can be followed through recreate(). */
    private ActivityController<DishesView> menu;

    /**
     * Also keeps the restaurant page, whose started intents the menu and previous-orders tests
     * read.
     */
    private RestaurantPage spiceRoute() {
        RestaurantList home = home();
        click(((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0));
        return page = next(home, RestaurantPage.class);
    }

    private DishesView openMenu() {
        click(spiceRoute().findViewById(R.id.editMenu));
        // Built directly instead of through next, so the controller stays reachable as the field
        // menu.
        menu = Robolectric.buildActivity(DishesView.class, shadowOf(page).getNextStartedActivity()).setup();
        idle();
        return menu.get();
    }

    /**
     * Strings at even places are keys, the next value belongs to each; the whole map replaces what
     * was at the path.
     */
    private static void put(String path, Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        write(path, map);
    }

    /** An active session at table 3, as WaiterInput writes it. */
    private String startSession() {
        // A push key, as a real session id would be.
        String id = FirebaseDatabase.getInstance().getReference().push().getKey();
        put("ordering/res1/sessions/" + id, "uid", uid, "table", "3", "status", "active", "sessionID", id);
        // This pointer is what makes the menu treat the user as seated.
        put("user-orders/" + uid + "/res1", "activeSession", id);
        return id;
    }

    private static void addCategory(String catID, String name, String... dishIdsAndNames) {
        String path = "Mumbai/Restaurants/res1/Categories/" + catID;
        // Each category is marked food; dishes get price 80 and no veg or recommended mark.
        put(path, "Category", name, "catID", catID, "catDes", "", "catType", "food");
        for (int i = 0; i < dishIdsAndNames.length; i += 2) {
            put(path + "/Dishes/" + dishIdsAndNames[i], "dishID", dishIdsAndNames[i], "dishName", dishIdsAndNames[i + 1],
                    "dishPrice", "80", "isVeg", false, "isRecomm", false);
        }
    }

    private void addOrder(String session, String order, String dish, String quantity, String total) {
        String path = "ordering/res1/sessions/" + session + "/orders/" + order;
        // Registers the session under the user as well, which the previous-orders list reads.
        put("user-orders/" + uid + "/res1/sessions/" + session, "sessionIDvalue", session);
        put(path, "date", "17 Dec 2026", "orderTotal", total);
        put(path + "/items/" + dish, "dishName", dish, "quantity", quantity);
    }

    private static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        // Needs the row to be laid out, or findViewHolderForAdapterPosition returns null and this
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View addButton(DishesView menu, int position) {
        return row(list(menu, R.id.dishRecycler), position).findViewById(R.id.orderButton);
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        // Depth-first, parent before children, so list order follows the view tree.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static List<String> textsIn(View root) {
        List<String> found = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            found.add(view.getText().toString());
        }
        return found;
    }

    private static View dialog() {
        // The decor view of the newest dialog, for finding its fields and texts.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void confirm() {
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static View sheet(DishesView menu) {
        // The options sheet fragment, which serves both the PIN entry and a dish's choices.
        return ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("OptionsBottomSheet")).getView();
    }

    private static void enterPin(DishesView menu, String pin, String table) {
        click(sheet(menu).findViewById(R.id.enablebtn));
        // The dialog's first field is the PIN and its second the table number.
        find(dialog(), EditText.class).get(0).setText(pin);
        find(dialog(), EditText.class).get(1).setText(table);
        confirm();
    }

    /** A press held past the long-press time, as a finger makes it. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Each idle advances 500 ms, so the finger is held 1000 ms, past the platform's long-press
        // timeout.
        idle();
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Lays a list out at once, as the next frame would. */
    private static void layOut(View list) {
        // Exact width with unspecified height lays out every row of the list, not just a
        // screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
    }

    private static Map<?, ?> only(String path) {
        Map<?, ?> children = (Map<?, ?>) read(path);
        // Fails unless exactly one child exists, then returns it without needing its push key.
        assertEquals(1, children.size());
        return (Map<?, ?>) children.values().iterator().next();
    }

    private orderCartView cartWith(int... positions) {
        DishesView menu = openMenu();
        for (int position : positions) {
            // Positions are adapter positions in the food list, counted as in FOOD.
            click(addButton(menu, position));
        }
        click(menu.findViewById(R.id.seeorderbutton));
        return next(menu, orderCartView.class);
    }

    @Test
    public void menuShowsDishesUnderCategoriesWithMarksAndCounts() {
        DishesView menu = openMenu();
        RecyclerView dishes = list(menu, R.id.dishRecycler);
        assertEquals(FOOD, texts(dishes, R.id.dishName));
        // Only Paneer Tikka has votes and a review in the sample; the other rows show empty
        // labels.
        assertEquals(asList("▲1   💬 1", "", "", ""), texts(dishes, R.id.voteLabel));
        List<Boolean> headed = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // A category header is drawn as top decoration, so only the first dish of each
            // category has a positive height.
            headed.add(dishes.getLayoutManager().getTopDecorationHeight(row(dishes, i)) > 0);
        }
        assertEquals(asList(true, false, true, false), headed);
        RecyclerView drawer = list(menu, R.id.drawerRecyclerView);
        assertEquals(asList("Starters", "Mains"), texts(drawer, R.id.cat_name));
        assertEquals(asList("2 items", "2 items"), texts(drawer, R.id.cat_count));
    }

    @Test
    @Config(qualifiers = "w411dp-h640dp")
    public void drawerCountsItemsAndScrollsToCategory() {
        // Specials has no dishes, so its drawer row reads "No items".
        addCategory("cat0", "Specials");
        addCategory("cat21", "Breads", "dish11", "Garlic Naan");
        // A category with no catType is on the food side, though the drawer's query leaves it out.
        addCategory("cat01", "Today", "dish12", "Aloo Tikki");
        write("Mumbai/Restaurants/res1/Categories/cat01/catType", null);
        DishesView menu = openMenu();
        RecyclerView drawer = list(menu, R.id.drawerRecyclerView);
        // Specials, Starters, Mains, Breads; "Today" is missing, as the comment above says.
        assertEquals(asList("No items", "2 items", "2 items", "1 item"), texts(drawer, R.id.cat_count));
        click(row(drawer, 2));
        LinearLayoutManager rows = (LinearLayoutManager) list(menu, R.id.dishRecycler).getLayoutManager();
        // Mains' first dish sits at position 3, after Aloo Tikki under Today and the two starters,
        // and the tap scrolls it to the very top.
        assertEquals(3, rows.findFirstVisibleItemPosition());
        assertEquals(0, rows.getDecoratedTop(rows.findViewByPosition(3)));
    }

    @Test
    public void foodCategoryAddedAfterTheDrinksStaysOnTheFoodSide() {
        addCategory("cat4", "Desserts", "dish11", "Kulfi");
        List<String> names = texts(list(openMenu(), R.id.dishRecycler), R.id.dishName);
        assertEquals(FOOD, names.subList(0, 4));
        // Kulfi follows the four food dishes instead of landing among the drinks.
        assertEquals(asList("Kulfi"), names.subList(4, names.size()));
    }

    @Test
    public void drinkButtonRestartsTheMenuOnTheDrinkSideAndFoodGoesBack() {
        DishesView food = openMenu();
        click(food.findViewById(R.id.drinkButton));
        // The drink button finishes the food menu and starts a new one on the drink side.
        assertTrue(food.isFinishing());
        DishesView drinks = next(food, DishesView.class);
        assertEquals(asList("Masala Chai V", "Sweet Lassi V ★"), texts(list(drinks, R.id.dishRecycler), R.id.dishName));

        click(drinks.findViewById(R.id.foodButton));
        assertEquals(FOOD, texts(list(next(drinks, DishesView.class), R.id.dishRecycler), R.id.dishName));
    }

    @Test
    public void pinAndFreeTableStartASessionAndShowOrderButtons() {
        DishesView before = openMenu();
        // Without a session the add buttons stay hidden.
        assertFalse(addButton(before, 1).isShown());
        click(before.findViewById(R.id.seeorderbutton2));
        enterPin(before, "1234", "3");

        String id = (String) read("user-orders/" + uid + "/res1/activeSession");
        Map<?, ?> session = (Map<?, ?>) read("ordering/res1/sessions/" + id);
        // The dialog writes a session holding the user, the table and "active", and points
        // user-orders at it.
        assertEquals(asList(uid, "3", "active"), asList(session.get("uid"), session.get("table"), session.get("status")));
        // Read through the kept controller, as the menu field holds the screen now showing.
        assertTrue(addButton(menu.get(), 1).isShown());
    }

    @Test
    public void pinConfirmedJustBeforeTheSheetIsClosedStillStartsTheSession() {
        DishesView before = openMenu();
        click(before.findViewById(R.id.seeorderbutton2));
        click(sheet(before).findViewById(R.id.enablebtn));
        find(dialog(), EditText.class).get(0).setText("1234");
        find(dialog(), EditText.class).get(1).setText("3");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((DialogFragment) before.getSupportFragmentManager().findFragmentByTag("OptionsBottomSheet")).dismiss();
        // Only now does the looper run the PIN check, after the sheet has gone.
        idle();
        assertTrue(addButton(menu.get(), 1).isShown());
    }

    @Test
    public void badPinTakenTableOrBadFieldsStartNoSession() {
        DishesView menu = openMenu();
        click(menu.findViewById(R.id.seeorderbutton2));
        enterPin(menu, "9999", "3");
        // The wrong PIN, then a table the sample already has in use, are each refused.
        assertEquals("Incorrect PIN. Please try again.", ShadowToast.getTextOfLatestToast());
        enterPin(menu, "1234", "7");
        assertEquals("Table 7 is already in use", ShadowToast.getTextOfLatestToast());
        // An empty PIN and a three-digit one give the same message.
        for (String[] fields : new String[][]{{"", "3"}, {"123", "3"}}) {
            ShadowToast.reset();
            enterPin(menu, fields[0], fields[1]);
            assertEquals("You cannot order without the 4-digit PIN and table number", ShadowToast.getTextOfLatestToast());
        }
        // None of the tries wrote a session pointer for the user.
        assertNull(read("user-orders/" + uid));
        // The sample's one session is still the only one.
        assertEquals(1, ((Map<?, ?>) read("ordering/res1/sessions")).size());
    }

    @Test
    public void addButtonPutsPlainDishInCartAndCustomOneThroughOptions() {
        startSession();
        DishesView menu = openMenu();
        // Chicken Seekh Kebab has no options, so it goes straight to the cart.
        click(addButton(menu, 1));
        assertEquals("Chicken Seekh Kebab", DishesView.tOrderCart.get(0).getdishName());
        assertTrue(menu.findViewById(R.id.seeorderbutton).isShown());

        click(addButton(menu, 0));
        View sheet = sheet(menu);
        assertEquals(asList("Paneer Tikka", "Size", "Half  ₹150", "Full  ₹250", "Add-ons", "Extra cheese  ₹30",
                "Mint chutney  ₹10", "Add to order"), textsIn(sheet));
        List<CompoundButton> choices = find(sheet, CompoundButton.class);
        // Index 1 is "Full" and index 2 "Extra cheese", following textsIn's order.
        click(choices.get(1));
        click(choices.get(2));
        click(sheet.findViewById(R.id.optionNextBtn));

        assertEquals(2, DishesView.tOrderCart.size());
        assertEquals("Paneer Tikka", DishesView.tOrderCart.get(1).getdishName());
        // Each choice is stored as its label with its group's name in brackets.
        assertEquals(asList("Full  ₹250 (Size)", "Extra cheese  ₹30 (Add-on)"), DishesView.tOrderCart.get(1).getoptionsAddons());
    }

    @Test
    public void choicesMadeBeforeTheNextOptionGroupLoadsAreKept() {
        startSession();
        String dish = "Mumbai/Restaurants/res1/Categories/cat1/Dishes/dish1/";
        // A second option group and four more add-ons make the sheet load in several steps.
        put(dish + "options/opt2", "optionTitle", "Spice");
        put(dish + "options/opt2/options/s1", "value", "Mild", "price", "0");
        put(dish + "options/opt2/options/s2", "value", "Hot", "price", "0");
        for (String addon : asList("a3", "a4", "a5", "a6")) {
            put(dish + "option-addons/" + addon, "value", addon, "price", "5");
        }
        DishesView menu = openMenu();
        // No idle here, so the sheet's loads can be run one task at a time below.
        addButton(menu, 0).performClick();
        // The first group and the add-ons arrive and are drawn; the user picks before the second group arrives.
        while (menu.getSupportFragmentManager().findFragmentByTag("OptionsBottomSheet") == null
                || ((RecyclerView) sheet(menu).findViewById(R.id.dishOptionRecycler)).getAdapter().getItemCount() == 0) {
            shadowOf(getMainLooper()).runOneTask();
        }
        View sheet = sheet(menu);
        // Lays out both lists so their buttons exist before everything has arrived.
        layOut(sheet.findViewById(R.id.dishOptionRecycler));
        layOut(sheet.findViewById(R.id.dishOptionRecycler2));
        // Before Spice arrives, index 1 is "Full" and index 3 "Mint chutney".
        find(sheet, CompoundButton.class).get(1).performClick();
        find(sheet, CompoundButton.class).get(3).performClick();
        idle();

        List<CompoundButton> choices = find(sheet, CompoundButton.class);
        List<String> checked = new ArrayList<>();
        for (CompoundButton choice : choices) {
            if (choice.isChecked()) {
                checked.add(choice.getText().toString());
            }
        }
        // Mild is checked without a tap once its group arrives, and the two earlier picks are
        // kept.
        assertEquals(asList("Full  ₹250", "Mild  ₹0", "Mint chutney  ₹10"), checked);
        // Two sizes, two spice levels and six add-ons.
        assertEquals(10, choices.size());
        // With both groups drawn index 4 is "Extra cheese"; two taps turn it on and off again.
        click(choices.get(4));
        click(choices.get(4));
        click(sheet.findViewById(R.id.optionNextBtn));
        assertEquals(asList("Full  ₹250 (Size)", "Mild  ₹0 (Spice)", "Mint chutney  ₹10 (Add-on)"), DishesView.tOrderCart.get(0).getoptionsAddons());
    }

    @Test
    public void unavailableDishCannotBeAddedAndDishInCartOpensTheCart() {
        startSession();
        DishesView menu = openMenu();
        // Dal Makhani, at position 3, is marked unavailable.
        assertFalse(addButton(menu, 3).isEnabled());
        click(addButton(menu, 2));
        // A second tap on a dish already in the cart opens the cart instead of adding it again.
        click(addButton(menu, 2));
        assertEquals(1, DishesView.tOrderCart.size());
        next(menu, orderCartView.class);
    }

    @Test
    public void cartChangesQuantityRemovesLineTakesNoteAndPlacesOrder() {
        String id = startSession();
        orderCartView cart = cartWith(1, 2);
        RecyclerView lines = list(cart, R.id.searchList);
        assertEquals(asList("Chicken Seekh Kebab", "Butter Chicken"), texts(lines, R.id.orderCartDishName));

        // The counter opens a picker; setting 3 changes the line's quantity.
        click(row(lines, 0).findViewById(R.id.quantityCounter));
        find(dialog(), NumberPicker.class).get(0).setValue(3);
        confirm();
        // A long press on the second line asks to remove it.
        longPress(row(lines, 1));
        assertTrue(textsIn(dialog()).contains("Remove Butter Chicken?"));
        confirm();
        assertEquals(asList("3"), texts(lines, R.id.quantityCounter));
        click(cart.findViewById(R.id.addNote));
        find(dialog(), EditText.class).get(0).setText("No onions");
        confirm();
        click(cart.findViewById(R.id.placeorderbutton));
        confirm();

        Map<?, ?> order = only("ordering/res1/sessions/" + id + "/orders");
        // The total counts only the three kebabs, since Butter Chicken was removed before
        // ordering.
        assertEquals(asList("No onions", "660"), asList(order.get("note"), order.get("orderTotal")));
        Map<?, ?> items = (Map<?, ?>) order.get("items");
        assertEquals(1, items.size());
        assertEquals("3", ((Map<?, ?>) items.get("dish2")).get("quantity"));
        // The owner's notification carries the session's table.
        assertEquals("3", only("order-notifications/owner-res1").get("table"));
        // After ordering, the cart list holds only its empty message.
        assertEquals(asList("Your cart is empty"), textsIn(lines));
        // The placed order moves to the session's order history below.
        assertEquals(asList("Chicken Seekh Kebab x3\n"), texts(list(cart, R.id.searchList2), R.id.sessionOrdersText));
    }

    @Test
    public void quantityZeroEmptiesTheCartAndNothingCanBeOrdered() {
        String id = startSession();
        orderCartView cart = cartWith(1);
        assertTrue(cart.findViewById(R.id.placeorderbutton).isShown());
        // Tapping the row, not just the counter, also opens the quantity picker.
        click(row(list(cart, R.id.searchList), 0));
        find(dialog(), NumberPicker.class).get(0).setValue(0);
        confirm();
        assertFalse(cart.findViewById(R.id.placeorderbutton).isShown());
        // With nothing left in the cart no order node exists.
        assertNull(read("ordering/res1/sessions/" + id + "/orders"));
    }

    @Test
    public void getTheBillShowsSessionOrdersAndEndsTheSession() {
        String id = startSession();
        addOrder(id, "o1", "Butter Chicken", "2", "640");
        // No dishes added; the cart is opened only to show the session's history.
        orderCartView cart = cartWith();
        RecyclerView history = list(cart, R.id.searchList2);
        assertEquals(asList("Butter Chicken x2\n"), texts(history, R.id.sessionOrdersText));
        // The estimate sums orderTotal of every order in the session; here there is one, 640.
        assertEquals(asList("Estimated Total ₹640"), texts(history, R.id.sessionTotalLabel));

        click(cart.findViewById(R.id.viewOrdersBtn));
        // Confirming clears the session pointer, notifies the owner with the session id and closes
        // the cart and the menu.
        confirm();
        assertNull(read("user-orders/" + uid + "/res1/activeSession"));
        assertEquals(id, only("order-bill-notifications/owner-res1").get("sessionID"));
        assertTrue(cart.isFinishing());
        assertTrue(menu.get().isFinishing());
        // Tells the restaurant page to reload once shown again.
        assertTrue(RestaurantPage.needRefresh);
    }

    @Test
    public void closedCartNoLongerHearsTheSessionEnd() {
        startSession();
        DishesView menu = openMenu();
        click(menu.findViewById(R.id.seeorderbutton));
        ActivityController<orderCartView> cart = Robolectric.buildActivity(orderCartView.class, shadowOf(menu).getNextStartedActivity()).setup();
        idle();
        // Destroys the cart before the session ends, so a still-listening cart would finish.
        cart.pause().stop().destroy();
        write("user-orders/" + uid + "/res1/activeSession", null);
        assertFalse(cart.get().isFinishing());
    }

    @Test
    public void previousOrdersListEachSessionWithDishesAndTotal() {
        // Sessions written only through addOrder, with no active session.
        addOrder("s1", "o1", "Butter Chicken", "1", "320");
        addOrder("s1", "o2", "Chicken Seekh Kebab", "2", "440");
        addOrder("s2", "o3", "Masala Chai", "1", "60");
        click(spiceRoute().findViewById(R.id.previousOrders));
        RecyclerView sessions = list(next(page, orderOldSessionsView.class), R.id.searchList2);
        // s1 holds two orders, so 320 + 440 gives 760, with each dish on its own line.
        assertTrue(textsIn(row(sessions, 0)).containsAll(asList("Chicken Seekh Kebab x2\nButter Chicken x1\n", "Estimated Total ₹760")));
        assertTrue(textsIn(row(sessions, 1)).containsAll(asList("Masala Chai x1\n", "Estimated Total ₹60")));
    }
}
