/*
 * Shows one restaurant's menu, either its food side or its drink side, as a list of dishes grouped
 * under sticky category headers, with a drawer of categories that scrolls the list to a category,
 * all read from Firebase Realtime Database. onCreate reads the intent extras, sets up the views,
 * records the menu view, and then starts a chain: getDishCount totals the dishes on the current
 * side, getData loads each dish together with its vote and review counts, and the dish that brings
 * the list up to that total adds the headers and binds the list. The static drinkTouched flag
 * chooses the side, and the food and drink buttons set it and restart the activity with the same
 * intent. Which order button appears depends on hasOrdering and RestaurantPage.hasActiveSession. A
 * child listener on the user's orders for this restaurant closes the menu when an entry is
 * removed, while refreshMenu recreates the activity so that it shows the see-order button.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.jaychang.srv.SimpleRecyclerView;
import com.jaychang.srv.decoration.SectionHeaderProvider;
import com.jaychang.srv.decoration.SimpleSectionHeaderProvider;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DishesView extends AppCompatActivity {

    RecyclerView catList;
    SimpleRecyclerView dishRecycler;
    DatabaseReference db;
    /**
     * Filled out of order by getData's nested callbacks, then sorted in place by bindData. Drawer
     * clicks search it to find the scroll position of a category.
     */
    ArrayList<tGuestDish> tGuestDishes = new ArrayList<>();
    String res_ID, resName;
    TextView resnameCat;
    Button seeorderbutton, seeorderbutton2;
    TextView menuCatActualTitle, vegLegend, recommendsLegend;
    public FrameLayout seeorderholder;
    ImageView menusw, animateCartImage;
    CardView animateCartImageCard;
    DrawerLayout catsdrawer;
    /**
     * Number of dishes getData has to deliver before binding. It starts at 0 in each instance, and
     * because switching sides restarts the activity, the total is never summed twice.
     */
    int dishCount = 0;
    /**
     * Read from the extras with getBoolean, which gives false when a key is absent, so these are
     * never null when unboxed.
     */
    Boolean hasOrdering, hasDrinkMenu;
    /**
     * Static, so the cart outlives the finish-and-restart side switch and recreate(). Both refresh
     * methods empty it.
     */
    public static ArrayList<tOrderCart> tOrderCart = new ArrayList<>();
    public static String orderNoteString = "";
    SegmentedGroup segmented2;
    RadioButton foodButton, drinkButton;
    FrameLayout dishviewLoading;
    /**
     * Static, so the chosen side survives finish() and the restart of the same intent. It is reset
     * to false on back press and in refreshMenuDisableOrdering, so the next time the menu opens it
     * shows food.
     */
    public static Boolean drinkTouched = false;
    FirebaseRecyclerAdapter<mCategory, CatViewHolder> firebaseRecyclerAdapter;
    /**
     * Stored so that onDestroy can detach the same listener from the same path.
     */
    ChildEventListener sessionListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_view);
        getSupportActionBar().hide();
        // Keys res_ID, res_name, hasOrdering and hasDrinkMenu must be present in the starting
        // intent's extras.
        res_ID = getIntent().getExtras().getString("res_ID");
        resName = getIntent().getExtras().getString("res_name");
        hasOrdering = getIntent().getExtras().getBoolean("hasOrdering");
        hasDrinkMenu = getIntent().getExtras().getBoolean("hasDrinkMenu");
        db = FirebaseDatabase.getInstance().getReference();
        // setupUI has to run first, because bindData, the drawer adapter and the order buttons use
        // the views it looks up.
        setupUI();
        countMenuView();
        // Starts the chain getDishCount, then getData, then addRecyclerHeaders and bindData, all
        // driven by asynchronous callbacks.
        getDishCount();
        setupCats();
        sessionEye();

    }

    public void setupUI(){
        dishRecycler = findViewById(R.id.dishRecycler);
        catsdrawer = findViewById(R.id.drawerLayout);
        catList = findViewById(R.id.drawerRecyclerView);
        catList.setLayoutManager(new LinearLayoutManager(this));
        resnameCat = findViewById(R.id.resNameCat);
        resnameCat.setText(resName);
        resnameCat.setTypeface(RestaurantList.typeDemiBold);
        menuCatActualTitle = findViewById(R.id.textView8);
        menuCatActualTitle.setTypeface(RestaurantList.typeMedium);
        menusw = findViewById(R.id.menuswitcher);
        menusw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                catsdrawer.openDrawer(Gravity.START | Gravity.LEFT);
                if (catsdrawer.isDrawerOpen(Gravity.START)) {
                    catsdrawer.closeDrawer(Gravity.LEFT);
                }
            }
        });
        seeorderholder = findViewById(R.id.seeorderholder);
        seeorderbutton = findViewById(R.id.seeorderbutton);
        seeorderbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cart with the same two extras that openSeeOrder passes.
                Intent openCart = new Intent(DishesView.this, orderCartView.class);
                openCart.putExtra("res_ID", res_ID);
                openCart.putExtra("resName", resName);
                DishesView.this.startActivity(openCart);
            }
        });
        seeorderbutton2 = findViewById(R.id.seeorderbutton2);
        foodButton = findViewById(R.id.foodButton);
        foodButton.setChecked(true);
        drinkButton = findViewById(R.id.drinkButton);
        // Restores the side chosen before the restart, so the segment control matches the list
        // that getDishCount and getData load.
        if(drinkTouched==true){
            foodButton.setChecked(false);
            drinkButton.setChecked(true);
        }
        else{
            foodButton.setChecked(true);
            drinkButton.setChecked(false);
        }
        foodButton.setTypeface(RestaurantList.typeMedium);
        drinkButton.setTypeface(RestaurantList.typeMedium);
        seeorderbutton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The waiter sheet opens only when there is a connected active network; otherwise
                // a toast is shown and nothing else happens.
                if(isNetworkAvailable() == true) {
                    WaiterInput bottomSheet = new WaiterInput();
                    Bundle bundle = new Bundle();
                    bundle.putString("res_ID",res_ID);
                    bundle.putString("resName",resName);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    bottomSheet.setArguments(bundle);
                    bottomSheet.show(fragmentManager, "OptionsBottomSheet");
                }
                else{
                    Toast.makeText(getApplicationContext(),"You're not connected to the internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both order buttons start out hidden and disabled. When hasOrdering is false they stay
        // that way, and the branch below shows at most one of them.
        seeorderbutton.setVisibility(View.INVISIBLE);
        seeorderbutton.setEnabled(false);
        seeorderbutton.setTypeface(RestaurantList.typeRoman);

        seeorderbutton2.setVisibility(View.INVISIBLE);
        seeorderbutton2.setEnabled(false);
        seeorderbutton2.setTypeface(RestaurantList.typeRoman);
        animateCartImage = findViewById(R.id.animateCartImage);
        animateCartImageCard = findViewById(R.id.animateCartImageCard);
        animateCartImageCard.setVisibility(View.INVISIBLE);
        if(hasOrdering == true){
            // With an active session the see-order button shows; without one, the button that
            // opens WaiterInput shows instead.
            if (RestaurantPage.hasActiveSession == true){
                seeorderbutton.setVisibility(View.VISIBLE);
                seeorderbutton.setEnabled(true);
                seeorderbutton2.setVisibility(View.INVISIBLE);
                seeorderbutton2.setEnabled(false);
            }
            else{
                seeorderbutton.setVisibility(View.INVISIBLE);
                seeorderbutton.setEnabled(false);
                seeorderbutton2.setVisibility(View.VISIBLE);
                seeorderbutton2.setEnabled(true);
            }
        }
        dishviewLoading = findViewById(R.id.dishviewLoading);
        // The white overlay covers the list until bindData sets it to GONE.
        dishviewLoading.setBackgroundColor(Color.WHITE);
        vegLegend = findViewById(R.id.textView99veg);
        vegLegend.setTypeface(RestaurantList.typeBook);
        vegLegend.setText("");
        String veg = "V";
        // Each span covers the whole one-character string, running from 0 to its length: bold
        // italic, the vegGreen color, and 1.5 times the text size. The plain explanation is
        // appended after it.
        SpannableString styledText = new SpannableString(veg);
        styledText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, veg.length(), 0);
        styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.vegGreen)), 0, veg.length(), 0);
        styledText.setSpan(new RelativeSizeSpan(1.5f), 0, veg.length(), 0);
        vegLegend.append(styledText);
        vegLegend.append("  indicates 'Vegetarian'");
        recommendsLegend = findViewById(R.id.textView9veg2);
        recommendsLegend.setTypeface(RestaurantList.typeBook);
        recommendsLegend.setText("");
        String rec = "\u2605";
        // Same pattern as the veg legend, but bold and gray.
        SpannableString styledTextr = new SpannableString(rec);
        styledTextr.setSpan(new StyleSpan(Typeface.BOLD), 0, rec.length(), 0);
        styledTextr.setSpan(new ForegroundColorSpan(Color.GRAY), 0, rec.length(), 0);
        styledTextr.setSpan(new RelativeSizeSpan(1.5f), 0, rec.length(), 0);
        recommendsLegend.append(styledTextr);
        recommendsLegend.append("  indicates 'Restaurant Recommends'");
        segmented2 = findViewById(R.id.segmented2);
        // The food/drink switch is shown only for restaurants that have a drink menu.
        if(hasDrinkMenu == true){
            segmented2.setVisibility(View.VISIBLE);
        }
        else{
            segmented2.setVisibility(View.GONE);
        }
        foodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foodButton.setChecked(true);
                drinkButton.setChecked(false);
                catsdrawer.closeDrawer(Gravity.LEFT);
                // Fades the list from full opacity to 0.2 over 300 ms. The delayed restart below
                // is posted for the same 300 ms, so it fires as the fade ends.
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.2f);
                fadeOut.setDuration(300);
                dishRecycler.startAnimation(fadeOut);
                Handler handler = new Handler();
                handler. postDelayed(new Runnable() { public void run() {
                    // Sets alpha to 0 because an AlphaAnimation without fill-after snaps back to
                    // full opacity when it ends, which would flash the old list before the
                    // restart.
                    dishRecycler.setAlpha(0f);
                    drinkTouched = false;
                    // Finishing and then starting the same intent, with no transition animations,
                    // gives a new instance whose onCreate reads the updated drinkTouched and
                    // reuses the original extras.
                    finish();
                    overridePendingTransition( 0, 0);
                    startActivity(getIntent());
                    overridePendingTransition( 0, 0);
                }
                }, 300);

            }
        });
        // Mirrors the food button, except that it sets drinkTouched to true before the restart.
        drinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foodButton.setChecked(false);
                drinkButton.setChecked(true);
                catsdrawer.closeDrawer(Gravity.LEFT);
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.2f);
                fadeOut.setDuration(300);
                dishRecycler.startAnimation(fadeOut);
                Handler handler = new Handler();
                handler. postDelayed(new Runnable() { public void run() {
                    dishRecycler.setAlpha(0f);
                    drinkTouched = true;
                    finish();
                    overridePendingTransition( 0, 0);
                    startActivity(getIntent());
                    overridePendingTransition( 0, 0);
                }
                }, 300);

            }
        });

    }

    public void countMenuView(){
        // Writes a fixed marker under res-menu-views, keyed by restaurant and then by user. A
        // repeat view overwrites the same value, so each user leaves at most one entry per
        // restaurant.
        db.child("res-menu-views").child(res_ID).child(RestaurantList.useridAuth).child("value").setValue("viewed");
    }

    private void getDishCount() {
        if(drinkTouched == false) {
            // Food side: reads every category in key order and sums its Dishes children, leaving
            // out categories whose catType is "drink".
            db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).child("Categories").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for (DataSnapshot q : snapshot.getChildren()) {
                        // A category without catType counts as food. Example: A (food, 2 dishes),
                        // B (drink, 4) and C (no catType, 3) give dishCount 2 + 3 = 5.
                        if (q.hasChild("catType") == true) {
                            String catTypeString = (String) q.child("catType").getValue();
                            if (!catTypeString.equals("drink")) {
                                dishCount += q.child("Dishes").getChildrenCount();
                            }
                        } else {
                            dishCount += q.child("Dishes").getChildrenCount();
                        }
                    }
                    // getData starts only from here, once dishCount is complete, since its
                    // completion check compares the loaded list against dishCount.
                    getData();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(getApplicationContext(), "Could not load the menu", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // Drink side: only categories whose catType equals "drink" are returned, so every one
            // of them is counted.
            db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).child("Categories").orderByChild("catType").equalTo("drink").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for (DataSnapshot q : snapshot.getChildren()) {
                        dishCount += q.child("Dishes").getChildrenCount();
                    }
                    getData();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(getApplicationContext(), "Could not load the menu", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    private void getData() {
        // Builds one tGuestDish per dish, with its vote and review counts, and binds once the list
        // size reaches dishCount. With no dishes nothing arrives, so the empty list binds at once.
        if (dishCount == 0) {
            bindData();
            return;
        }
        if(drinkTouched == false) {
            // Same category query as the food branch of getDishCount, so the categories counted
            // and the categories loaded match.
            db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).child("Categories").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    int catIDcount = 0;
                    for (DataSnapshot q : snapshot.getChildren()) {
                        // Drink categories belong to the drink side and are left out of dishCount.
                        if ("drink".equals(q.child("catType").getValue())) {
                            continue;
                        }
                        // Category, catID and catDes are the child keys read for each category
                        // record.
                        final String catName = (String) q.child("Category").getValue();
                        final String catID = (String) q.child("catID").getValue();
                        final String catDes = (String) q.child("catDes").getValue();
                        // catIDcount is the category's position in this query's order, starting at
                        // 0. The sort in bindData and the section grouping use this numbering.
                        final tGuestCategory cat = new tGuestCategory(catName, catID, catDes, catIDcount);

                        // Each category gets its own one-shot read of its Dishes, in key order.
                        // Each dish inside it then waits on two more reads, so dishes finish in no
                        // fixed order.
                        db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).child("Categories").child(catID).child("Dishes").orderByKey()
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        for (DataSnapshot q : snapshot.getChildren()) {
                                            final String dishName = (String) q.child("dishName").getValue();
                                            final String dishPrice = (String) q.child("dishPrice").getValue();
                                            final String dishDes = (String) q.child("dishDescription").getValue();
                                            final String dishID = (String) q.child("dishID").getValue();
                                            final String dishPicLink = (String) q.child("dishPicLink").getValue();
                                            // isVeg and isRecomm are cast directly to boolean,
                                            // with no default, unlike isAvail below.
                                            final boolean isVeg = (boolean) q.child("isVeg").getValue();
                                            final boolean isRecomm = (boolean) q.child("isRecomm").getValue();
                                            final String isRealDishImage = (String) q.child("isRealDishImage").getValue();
                                            boolean isCustomCheck = false;
                                            boolean isAvailCheck = true;
                                            // A dish counts as customizable when it has an
                                            // option-addons child or an options child.
                                            if (q.hasChild("option-addons") || q.hasChild("options")) {
                                                isCustomCheck = true;
                                            } else {
                                                isCustomCheck = false;
                                            }
                                            // A dish with no isAvail child counts as available.
                                            if (q.hasChild("isAvail")) {
                                                isAvailCheck = (boolean) q.child("isAvail").getValue();
                                            } else {
                                                isAvailCheck = true;
                                            }
                                            // Final copies so that the anonymous listeners below
                                            // can capture these values.
                                            final boolean isCustom = isCustomCheck;
                                            final boolean isAvail = isAvailCheck;

                                            // The vote count is the number of children under
                                            // dish-activity-votes for this dishID. A missing path
                                            // has no children, which gives 0.
                                            db.child("dish-activity-votes").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    Long voteCountLong = dataSnapshot.getChildrenCount();
                                                    final int voteCountInt = voteCountLong.intValue();

                                                    // The review read is nested inside the vote
                                                    // callback, so both counts exist when the tGuestDish
                                                    // is built.
                                                    db.child("dish-activity-reviews").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            Long reviewCountLong = dataSnapshot.getChildrenCount();
                                                            final int reviewCountInt = reviewCountLong.intValue();

                                                            tGuestDish g = new tGuestDish(dishName, dishDes, dishPrice, dishID, dishPicLink, voteCountInt, reviewCountInt, isVeg, isRecomm, isRealDishImage, cat, isCustom, isAvail
                                                            );
                                                            tGuestDishes.add(g);

                                                            // Each dish arrives through its own nested vote and
                                                            // review lookup, so arrival order is arbitrary.
                                                            // Whichever dish brings the list up to dishCount
                                                            // triggers headers and binding, once. Example:
                                                            // categories holding 2, 0 and 3 dishes give
                                                            // dishCount 5, and the fifth arrival binds.
                                                            if (tGuestDishes.size() == dishCount) {
                                                                addRecyclerHeaders();
                                                                bindData();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });

                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                        // Runs after the listener is registered, while cat already holds the old
                        // value. Drink categories skip this line through continue, so food
                        // numbering has no gaps. Example: key order A (food), B (drink), C (food)
                        // numbers A as 0 and C as 1.
                        catIDcount++;

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            // Drink branch: the query returns only drink categories, so no filter is needed and
            // every returned category is numbered.
            db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).child("Categories").orderByChild("catType").equalTo("drink").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    int catIDcount = 0;
                    for (DataSnapshot q : snapshot.getChildren()) {
                        final String catName = (String) q.child("Category").getValue();
                        final String catID = (String) q.child("catID").getValue();
                        final String catDes = (String) q.child("catDes").getValue();
                        final tGuestCategory cat = new tGuestCategory(catName, catID, catDes, catIDcount);

                        // Same per-category and per-dish read chain as the food branch, from here
                        // through the binding check.
                        db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).child("Categories").child(catID).child("Dishes").orderByKey()
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        for (DataSnapshot q : snapshot.getChildren()) {
                                            final String dishName = (String) q.child("dishName").getValue();
                                            final String dishPrice = (String) q.child("dishPrice").getValue();
                                            final String dishDes = (String) q.child("dishDescription").getValue();
                                            final String dishID = (String) q.child("dishID").getValue();
                                            final String dishPicLink = (String) q.child("dishPicLink").getValue();
                                            final boolean isVeg = (boolean) q.child("isVeg").getValue();
                                            final boolean isRecomm = (boolean) q.child("isRecomm").getValue();
                                            final String isRealDishImage = (String) q.child("isRealDishImage").getValue();
                                            boolean isCustomCheck = false;
                                            boolean isAvailCheck = true;
                                            if (q.hasChild("option-addons") || q.hasChild("options")) {
                                                isCustomCheck = true;
                                            } else {
                                                isCustomCheck = false;
                                            }
                                            if (q.hasChild("isAvail")) {
                                                isAvailCheck = (boolean) q.child("isAvail").getValue();
                                            } else {
                                                isAvailCheck = true;
                                            }
                                            final boolean isCustom = isCustomCheck;
                                            final boolean isAvail = isAvailCheck;

                                            db.child("dish-activity-votes").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    Long voteCountLong = dataSnapshot.getChildrenCount();
                                                    final int voteCountInt = voteCountLong.intValue();

                                                    db.child("dish-activity-reviews").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            Long reviewCountLong = dataSnapshot.getChildrenCount();
                                                            final int reviewCountInt = reviewCountLong.intValue();

                                                            tGuestDish g = new tGuestDish(dishName, dishDes, dishPrice, dishID, dishPicLink, voteCountInt, reviewCountInt, isVeg, isRecomm, isRealDishImage, cat, isCustom, isAvail
                                                            );
                                                            tGuestDishes.add(g);

                                                            // Same completion check as the food branch: the dish
                                                            // that brings the list up to dishCount adds the
                                                            // headers and binds.
                                                            if (tGuestDishes.size() == dishCount) {
                                                                addRecyclerHeaders();
                                                                bindData();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });

                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                        catIDcount++;

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    private void addRecyclerHeaders(){


        // Decides the sections from neighbouring items in the bound list, so the headers depend on
        // bindData having sorted the dishes first.
        SectionHeaderProvider<tGuestDish> sh = new SimpleSectionHeaderProvider<tGuestDish>() {
            @NonNull
            @Override
            public View getSectionHeaderView(@NonNull tGuestDish dish, int sectionindex) {
                View view = LayoutInflater.from(DishesView.this)
                        .inflate(R.layout.guest_header_layout, null, false);
                TextView textView = view.findViewById(R.id.header_id);
                textView.setText(dish.getCategoryName());
                textView.setTypeface(RestaurantList.typeDemiBold);
                return view;
            }

            @Override
            public boolean isSameSection(@NonNull tGuestDish dish, @NonNull tGuestDish nextDish) {
                // Two adjacent dishes share a section when their numeric category positions are
                // equal. After bindData's sort, each category is one contiguous run. Example: ids
                // 0,0,1 give a header before the first 0 and another before the 1.
                return dish.getCategoryId() == nextDish.getCategoryId();
            }

            @Override
            public boolean isSticky() {
                // Sticky headers stay pinned at the top while their section scrolls past.
                return true;
            }

        };

        dishRecycler.setSectionHeader(sh);
    }

    private void bindData(){
        // Collections.sort is stable, so dishes inside one category keep their arrival order,
        // which is arbitrary. Example: categories 1,0,1 become 0,1,1.
        Collections.sort(tGuestDishes, new Comparator<tGuestDish>() {
            @Override
            public int compare(tGuestDish dish1, tGuestDish dish2) {
                // Subtraction cannot overflow here, because the ids come from catIDcount and are
                // small and non-negative.
                return dish1.getCategoryId()-dish2.getCategoryId();
            }
        });

        List<tGuestDishCell> cells = new ArrayList<>();
        for (tGuestDish tdish : tGuestDishes) {
            tGuestDishCell cell = new tGuestDishCell(tdish);
            cells.add(cell);
        }
        // Cells are added in sorted order, so each cell's position equals its index in
        // tGuestDishes. The drawer's scroll target relies on this.
        dishRecycler.addCells(cells);
        dishviewLoading.setVisibility(View.GONE);
        // Fades in from 0.2, the level the side-switch fade-out ends at, over the same 300 ms.
        AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
        fadeIn.setDuration(300);
        dishRecycler.startAnimation(fadeIn);
    }

    public void setupCats(){
        Query getCatFD ;
        // With a drink menu, the drawer lists only categories whose catType is exactly "drink" or
        // exactly "food", depending on the side. Without one, it lists every category in key
        // order.
        if(hasDrinkMenu == true) {
            if(drinkTouched == true) {
                getCatFD = db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).child("Categories").orderByChild("catType").equalTo("drink");
            } else {
                getCatFD = db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).child("Categories").orderByChild("catType").equalTo("food");
            }
        }
        else {
            getCatFD = db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).child("Categories").orderByKey();
        }
        // The FirebaseUI adapter stays attached to the query until onDestroy, so drawer rows follow
        // live changes.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<mCategory, CatViewHolder>
                (mCategory.class, R.layout.addmenu_row, CatViewHolder.class, getCatFD) {
            @Override
            protected void populateViewHolder(CatViewHolder viewHolder, final mCategory model, final int position) {
                // setCategory fills in the name and count asynchronously. The scroll listener
                // below is set synchronously, so it is in place before that read returns.
                viewHolder.setCategory(model.getCategory(), model.getcatID(), res_ID);
                viewHolder.setCatDes(model.getcatDes());
                viewHolder.cView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        catsdrawer.closeDrawers();
                        // i starts at -1 and is increased before the test, so at a match it is the
                        // index of the current dish, which is also its cell position.
                        int i = -1;
                        for (tGuestDish dish : tGuestDishes) {
                            i = i + 1;
                            // Matches the dish's category by catID, since getData also numbers
                            // categories the drawer query leaves out. After sorting, the first
                            // match is the category's first dish, and the loop stops there.
                            if (dish.getcatID().equals(model.getcatID())) {
                                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(dishRecycler.getContext()) {

                                    // Passed into calculateSpeedPerPixel as milliseconds per inch,
                                    // which is far faster than LinearSmoothScroller's default of
                                    // 25.
                                    private static final float SPEED = 4f;

                                    @Override
                                    protected float calculateSpeedPerPixel
                                            (DisplayMetrics displayMetrics) {
                                        // Returns milliseconds per pixel. Example: at 480 dpi, 4 /
                                        // 480 is about 0.0083 ms per pixel, so scrolling 1200
                                        // pixels takes about 10 ms.
                                        return SPEED / displayMetrics.densityDpi;
                                    }

                                    @Override
                                    protected int getVerticalSnapPreference() {
                                        // SNAP_TO_START lines the category's first dish up with
                                        // the top of the list.
                                        return LinearSmoothScroller.SNAP_TO_START;
                                    }
                                };

                                smoothScroller.setTargetPosition(i);
                                // If no dish matches, for example in an empty category, the loop
                                // ends and no scroll starts.
                                dishRecycler.getLayoutManager().startSmoothScroll(smoothScroller);

                                break;
                            }
                        }
                    }
                });
            }
        };
        catList.setAdapter(firebaseRecyclerAdapter);
    }

    public void showSeeOrder(){
        // Affects only the see-order button; seeorderbutton2 keeps whatever state setupUI gave it.
        seeorderbutton.setVisibility(View.VISIBLE);
        seeorderbutton.setEnabled(true);
    }


    /**
     * FirebaseRecyclerAdapter is handed CatViewHolder.class and builds holders from it, so this
     * must stay a public static class with a public constructor that takes a View.
     */
    public static class CatViewHolder extends RecyclerView.ViewHolder {
        View cView;

        public CatViewHolder(View itemView) {
            super(itemView);
            cView = itemView;
        }

        public void setCategory(final String Category, String catID, String resIDforcount){
            final TextView CategoryName = cView.findViewById(R.id.cat_name);
            final TextView CategoryCount = cView.findViewById(R.id.cat_count);
            CategoryName.setTypeface(RestaurantList.typeBook);
            CategoryCount.setTypeface(RestaurantList.typeBook);
            // Makes a one-shot read of this category's Dishes on every bind. The name text is set
            // only when the read returns.
            FirebaseDatabase.getInstance().getReference().child(RestaurantList.selectedCity).child("Restaurants").child(resIDforcount).child("Categories").child(catID).child("Dishes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    CategoryName.setText(Category);
                    // Exactly 1 child gives "1 item", more than 1 gives "N items", and 0 gives "No
                    // items".
                    if(snapshot.getChildrenCount() == 1) {
                        CategoryCount.setText(String.valueOf(snapshot.getChildrenCount()) + " item");
                    }
                    else if(snapshot.getChildrenCount() > 1) {
                        CategoryCount.setText(String.valueOf(snapshot.getChildrenCount()) + " items");
                    }
                    else{
                        CategoryCount.setText("No items");
                        // This callback runs after populateViewHolder has set the scroll listener,
                        // so for an empty category this no-op listener replaces it and a tap does
                        // nothing.
                        cView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        public void setCatDes(String catDes){
            TextView CategoryDes = cView.findViewById(R.id.cat_des);
            // Visibility is reset to VISIBLE first because holders are recycled. A holder hidden
            // for an empty description must show again when it is bound to a category that has
            // one.
            CategoryDes.setVisibility(View.VISIBLE);
            CategoryDes.setText(catDes);
            CategoryDes.setTypeface(RestaurantList.typeBook);
            if(catDes.isEmpty() == true){
                CategoryDes.setVisibility(View.GONE);
            }
        }

    }


    public void openSeeOrder(){
        // Same extras as the see-order button's click handler: res_ID and resName.
        Intent openCart = new Intent(this, orderCartView.class);
        openCart.putExtra("res_ID", res_ID);
        openCart.putExtra("resName", resName);
        this.startActivity(openCart);
    }

    public void openDish(String catID, String dishID, String dishName, String dishPicLink){
        // Passes res_ID, cat_ID, dish_ID, res_Name, dish_Name and dish_piclink as extras to
        // ViewSingleDish.
        Intent openDish = new Intent(this, ViewSingleDish.class);
        openDish.putExtra("res_ID", res_ID);
        openDish.putExtra("cat_ID",catID);
        openDish.putExtra("dish_ID",dishID);
        openDish.putExtra("res_Name", resName);
        openDish.putExtra("dish_Name", dishName);
        openDish.putExtra("dish_piclink", dishPicLink);
        this.startActivity(openDish);
    }



    public void animateCartImage(String url){
        // The card becomes visible before the image loads, which Glide crops to a 45 by 45 center.
        animateCartImageCard.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(url)
                .apply(new RequestOptions().centerCrop().override(45,45) )

                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // Returning false lets Glide carry on with its normal failure handling.
                        // The card stays visible and no animation runs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.orderbounce);

                        // Both animations use the same interpolator settings, 0.1 and 200.
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 200);
                        myAnim.setInterpolator(interpolator);

                        Animation myAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.orderbounceback);

                        MyBounceInterpolator interpolator2 = new MyBounceInterpolator(0.1, 200);
                        myAnim2.setInterpolator(interpolator2);
                        // fillAfter keeps each animation's end transform on the card after it
                        // finishes.
                        myAnim2.setFillAfter(true);
                        myAnim.setFillAfter(true);
                        animateCartImageCard.startAnimation(myAnim);
                        animateCartImageCard.startAnimation(myAnim2);
                        Handler handler = new Handler();
                        // After 1000 ms the card slides down 15000 pixels over 2000 ms without
                        // repeating.
                        handler. postDelayed(new Runnable() { public void run() {
                            TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, 15000);
                            slideDown.setDuration(2000);
                            slideDown.setRepeatCount(0);
                            slideDown.setFillAfter(false);
                            animateCartImageCard.startAnimation(slideDown);
                            // Made invisible right after the slide starts.
                            animateCartImageCard.setVisibility(View.INVISIBLE);
                        }
                        }, 1000);
                        // Returning false lets Glide put the loaded drawable into animateCartImage
                        // as usual.
                        return false;
                    }
                })
                .into(animateCartImage);
    }


    public void showOptionsforDish(String catID, String dishID, String dishName, String dishPrice, String dishPicLink, String dishCatName){
        // The sheet's arguments use the keys resID, catID, dishID, dishName, dishPrice,
        // dishPicLink and dishCatName. Note resID here, not res_ID.
        OptionsBottomSheet bottomSheet = new OptionsBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putString("resID", res_ID);
        bundle.putString("catID", catID);
        bundle.putString("dishID", dishID);
        bundle.putString("dishName", dishName);
        bundle.putString("dishPrice", dishPrice);
        bundle.putString("dishPicLink", dishPicLink);
        bundle.putString("dishCatName", dishCatName);
        FragmentManager fragmentManager = getSupportFragmentManager();
        bottomSheet.setArguments(bundle);
        bottomSheet.show(fragmentManager, "OptionsBottomSheet");
    }

    public void sessionEye(){
        // addChildEventListener returns the listener it registered; it is kept in sessionListener
        // for onDestroy.
        sessionListener = db.child("user-orders").child(RestaurantList.useridAuth).child(res_ID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removing any child under this user's orders for the restaurant turns off
                // ordering and closes the menu.
                refreshMenuDisableOrdering();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void refreshMenu(){
        // setupUI reads the static hasActiveSession, so recreating the activity switches it to the
        // see-order button. The cart is emptied first. A menu closed while the session started
        // only takes the flags.
        RestaurantPage.hasActiveSession = true;
        // Setting hasOrdering to true means the recreated instance's setupUI enters the ordering
        // branch and shows the see-order button.
        hasOrdering = true;
        tOrderCart.clear();
        // recreate() is skipped once the activity is destroyed, so a late call only changes the
        // flags and the cart.
        if (!isDestroyed()) {
            recreate();
        }
    }

    public void refreshMenuDisableOrdering(){
        // Clears the session state shared through the statics, so screens opened later no longer
        // treat ordering as active.
        RestaurantPage.hasActiveSession = false;
        hasOrdering = false;
        tOrderCart.clear();
        // Sets RestaurantPage's needRefresh flag before this menu closes.
        RestaurantPage.needRefresh = true;
        // Reset so that the next time the menu opens it starts on the food side.
        drinkTouched = false;
        finish();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the null check
        // turns into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cleanup stops the FirebaseUI adapter from listening to the category query, which it
        // otherwise keeps doing while the activity is alive.
        firebaseRecyclerAdapter.cleanup();
        // Detaches the session listener from the same user-orders path that sessionEye registered
        // it on. This also runs for the instance finished by a side switch.
        db.child("user-orders").child(RestaurantList.useridAuth).child(res_ID).removeEventListener(sessionListener);
    }

    @Override
    public void onBackPressed() {
        // Reset so that the next time the menu opens it shows food.
        drinkTouched = false;
        super.onBackPressed();
    }

}
