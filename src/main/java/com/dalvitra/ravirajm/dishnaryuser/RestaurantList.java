/*
 * Shows the signed-in user's home list of restaurants for one city. The list is read live from
 * Firebase Realtime Database under <city>/Restaurants and holds only entries whose visible field
 * is "yes". onCreate loads fonts and the user id into static fields that other screens read, wires
 * the search, profile and city controls, and then starts getResOT and setupProfilePic. getResOT
 * turns each snapshot into Restaurant objects in resArrayList, groups them by menu type and hands
 * the list to the inner DishSearchAdapter, whose rows open RestaurantPage. An auth listener,
 * attached only between onStart and onStop, sends a signed-out user to Login, and onDestroy
 * detaches the restaurant listener.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.Profile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestaurantList extends AppCompatActivity {
    /**
     * City whose restaurants are queried. It is set once in onCreate from the spinner's initial
     * selection and used again in onDestroy to rebuild the same query.
     */
    public static String selectedCity;
    /**
     * Shared by reference with the current DishSearchAdapter, whose constructor keeps this list
     * object itself, so getResOT changes it in place and then rebinds.
     */
    List<Restaurant> resArrayList = new ArrayList<>();
    DishSearchAdapter dSearchAdapter;
    DatabaseReference db;
    RecyclerView resList;
    ImageView searchB;
    ImageView profileImg;
    /**
     * Fonts loaded once in onCreate and kept static so that ViewFavDishes and the adapters here
     * can reuse them. They stay null until this activity has been created in the process.
     */
    public static Typeface typeLight;
    public static Typeface typeRoman;
    public static Typeface typeBook;
    public static Typeface typeMedium;
    public static Typeface typeDemiBold;
    public static Typeface typeHeavy;
    FirebaseAuth mAuth;
    String mAuthUser;
    FirebaseAuth.AuthStateListener authListener;
    ValueEventListener resListener;
    LinearLayoutManager layoutManager;
    /**
     * Uid of the signed-in user. ViewFavDishes also reads it to build its query, so that screen
     * depends on this one having run onCreate first.
     */
    public static String useridAuth;
    ProgressBar resLoading;
    /**
     * Image that ViewFavDishes loads for a dish whose isRealDishImage field is "no".
     */
    public static String emptyImageURL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/empty%20dish%20image%20folder%2Fnothing.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";

    Spinner citySpinner;

    /**
     * Index 1 is a placeholder entry. The spinner adapter below disables it and greys it out, so
     * index 0 is the only selectable city.
     */
    String[] cities = {
            "Mumbai", "more cities coming soon..."
    };

    FloatingActionButton profileButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_list);
        getSupportActionBar().hide();

        resLoading = findViewById(R.id.resLoading);

        // The fonts must be loaded before getResOT and the spinner adapter render any text, since
        // both read these static fields.
        typeLight = Typeface.createFromAsset(getAssets(),"fonts/AvenirLTStd-Light.ttf");
        typeRoman = Typeface.createFromAsset(getAssets(),"fonts/AvenirLTStd-Roman.ttf");
        typeBook = Typeface.createFromAsset(getAssets(),"fonts/AvenirLTStd-Book.ttf");
        typeMedium = Typeface.createFromAsset(getAssets(),"fonts/AvenirMedium.ttf");
        typeDemiBold = Typeface.createFromAsset(getAssets(),"fonts/AvenirNextDemiBold.ttf");
        typeHeavy = Typeface.createFromAsset(getAssets(),"fonts/AvenirHeavy.ttf");
        // getCurrentUser() returns null when nobody is signed in, so this screen requires a
        // signed-in user at creation time.
        useridAuth = FirebaseAuth.getInstance().getCurrentUser().getUid();

        resList = findViewById(R.id.recyclerView);

        resList.setNestedScrollingEnabled(false);


        // The adapter is bound here to the still-empty list so the RecyclerView has one before the
        // first snapshot arrives. getResOT replaces it on every update.
        dSearchAdapter = new DishSearchAdapter(resArrayList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        resList.setLayoutManager(mLayoutManager);
        resList.setItemAnimator(new DefaultItemAnimator());
        resList.setAdapter(dSearchAdapter);


        searchB = findViewById(R.id.searcbButton);

        searchB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Search needs the network, so without an active, connected network the user gets
                // a toast instead of the FullSearch screen.
                if (isNetworkAvailable()) {
                    Intent sView = new Intent(RestaurantList.this, FullSearch.class);
                    startActivity(sView);
                } else {
                    Toast.makeText(getApplicationContext(), "You're not connected to the internet", Toast.LENGTH_SHORT).show();
                }

            }
        });

        profileImg = findViewById(R.id.profile_image_custom);
        profileImg.setBackgroundColor(Color.LTGRAY);
        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    Intent singleResView = new Intent(RestaurantList.this, ProfileView.class);
                    startActivity(singleResView);
                } else {
                    Toast.makeText(getApplicationContext(), "You're not connected to the internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        db = FirebaseDatabase.getInstance().getReference();

        mAuth = FirebaseAuth.getInstance();

        mAuthUser = FirebaseAuth.getInstance().getCurrentUser().getUid();

        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth mAuth) {

                FirebaseUser user = mAuth.getCurrentUser();

                // Only a sign-out is acted on. A null current user opens Login and finishes this
                // activity so it is not left behind; other auth changes are ignored.
                if (user == null) {
                    // User is signed out
                    startActivity(new Intent(RestaurantList.this, Login.class));
                    finish();
                }
            }
        };

        citySpinner = findViewById(R.id.citySpinner);
        // This anonymous adapter overrides three methods so the placeholder at index 1 cannot be
        // selected (isEnabled) and is drawn grey in the dropdown (getDropDownView) and in the
        // closed spinner (getView). Every other entry is drawn black.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, cities) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 1) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 1) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                    // Dropdown row views can be recycled between positions, so enabled rows get
                    // their colour and visibility set again on each call.
                    tv.setVisibility(View.VISIBLE);
                }
                return view;
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                TextView text = view.findViewById(android.R.id.text1);
                // The closed spinner text uses the Book font that onCreate loaded above.
                text.setTypeface(RestaurantList.typeBook);
                if (position != 1) {
                    text.setTextColor(Color.BLACK);
                } else {
                    text.setTextColor(Color.GRAY);
                }
                return view;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(spinnerArrayAdapter);
        // Read once, so getResOT builds its query for the initial selection. With the placeholder
        // disabled, that is index 0, "Mumbai".
        selectedCity = citySpinner.getSelectedItem().toString();

        profileButton = findViewById(R.id.profile);
        // Opens the profile without the connectivity check that the profileImg click performs.
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent singleResView = new Intent(RestaurantList.this, ProfileView.class);
                startActivity(singleResView);
            }
        });

        // Both calls use db, selectedCity, useridAuth and the adapter set above, so they must stay
        // after all of that setup.
        getResOT();
        setupProfilePic();
    }

    /**
     * Picks the avatar source from the stored login type. "email" uses the Firebase auth photo
     * URL. Any other type, or no type at all, uses the Facebook profile picture at 200x200. The
     * chosen URL is then written back to info/photoURL. Without such a photo or Facebook profile
     * the avatar stays blank and nothing is written.
     */
    public void setupProfilePic() {
        // A single read of user-profiles/<uid>/info. Later changes to that node do not reload the
        // avatar.
        db.child("user-profiles").child(useridAuth).child("info").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("type")) {
                    String type = (String) dataSnapshot.child("type").getValue();
                    if (type.equals("email")) {
                        // Glide is given the photo URL even when it is null; only the write-back
                        // below checks for null.
                        Glide.with(getApplicationContext()).
                                load(mAuth.getCurrentUser().getPhotoUrl()).apply(
                                new RequestOptions().centerCrop()
                        ).into(profileImg);
                        if (mAuth.getCurrentUser().getPhotoUrl() != null) {
                            FirebaseDatabase.getInstance().getReference().child("user-profiles").child(useridAuth).child("info").child("photoURL").setValue(mAuth.getCurrentUser().getPhotoUrl().toString());
                        }
                    } else if (Profile.getCurrentProfile() != null) {
                        Glide.with(getApplicationContext()).
                                load(Profile.getCurrentProfile().getProfilePictureUri(200, 200)).apply(
                                new RequestOptions().centerCrop()
                        ).into(profileImg);
                        FirebaseDatabase.getInstance().getReference().child("user-profiles").child(useridAuth).child("info").child("photoURL").setValue(Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString());

                    }
                } else if (Profile.getCurrentProfile() != null) {
                    Glide.with(getApplicationContext()).
                            load(Profile.getCurrentProfile().getProfilePictureUri(200, 200)).apply(
                            new RequestOptions().centerCrop()
                    ).into(profileImg);
                    FirebaseDatabase.getInstance().getReference().child("user-profiles").child(useridAuth).child("info").child("photoURL").setValue(Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString());
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read only shows a toast, and the avatar keeps the light grey background
                // set in onCreate.
                Toast.makeText(getApplicationContext(), "Your profile picture could not be loaded", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the city's restaurants whose "visible" field equals the string "yes". The listener
     * stays attached until the screen is destroyed, so every change under the query reruns
     * onDataChange and rebuilds the whole list.
     */
    public void getResOT() {

        // The listener handle is kept so onDestroy can detach it. Only children whose visible
        // field equals "yes" appear in the snapshot, so hidden restaurants never reach the loop.
        resListener = db.child(selectedCity).child("Restaurants").orderByChild("visible").equalTo("yes").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Clearing and rebinding first empties the screen, so rows from the previous
                // snapshot are not shown while the list is rebuilt.
                resArrayList.clear();
                dSearchAdapter = new DishSearchAdapter(resArrayList);
                resList.setAdapter(dSearchAdapter);

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String resNameString = (String) ds.child("restaurantName").getValue();
                    String restaurantDestinationString = (String) ds.child("restaurantDestination").getValue();
                    String profileImageUrlString = (String) ds.child("profileImageUrl").getValue();
                    String resIDString = (String) ds.child("resID").getValue();
                    // A restaurant with outlets shows a count instead of one address. For example,
                    // three outlet children give "3 locations".
                    if (ds.hasChild("outlets")) {
                        restaurantDestinationString = String.valueOf(ds.child("outlets").getChildrenCount()) + " locations";
                    }

                    List<String> cuisineList = new ArrayList<String>();
                    // Each child under resCuisines adds its name field in snapshot order. A
                    // restaurant with no cuisines gets an empty list and a blank cuisine line.
                    for (DataSnapshot dx : ds.child("resCuisines").getChildren()) {
                        String catName = (String) dx.child("name").getValue();
                        cuisineList.add(catName);
                    }

                    // No menuType field gives "visual", "top" gives "popular", and any other value
                    // gives "visual". orderingEnabled is read only when menuType exists, and "yes"
                    // there overrides both. So menuType "top" with orderingEnabled "yes" becomes
                    // "ordering", while orderingEnabled "yes" without a menuType stays "visual".
                    String menuTypeString = "visual";
                    if (ds.hasChild("menuType")) {
                        String menuType = (String) ds.child("menuType").getValue();
                        if (menuType.equals("top")) {
                            menuTypeString = "popular";
                        } else {
                            menuTypeString = "visual";
                        }

                        if (ds.hasChild("orderingEnabled")) {
                            String orderingEnabled = (String) ds.child("orderingEnabled").getValue();
                            if (orderingEnabled.equals("yes")) {
                                menuTypeString = "ordering";
                            }
                        }
                    }

                    resArrayList.add(new Restaurant(resNameString, restaurantDestinationString, profileImageUrlString, resIDString, cuisineList, menuTypeString));
                }

                // Hidden on every snapshot, including an empty one, so the progress bar stops once
                // the first answer arrives.
                resLoading.setVisibility(View.GONE);
                // Three passes pack matching rows to the front, first popular, then visual, then
                // ordering, by swapping each match into nextSlot. The reverse then puts ordering
                // first and popular last. For example, in [visual A, popular B, ordering C], pass
                // one gives [B, A, C], pass two leaves A at 1 and pass three leaves C at 2. The
                // reverse gives [C, A, B]. Swaps can reorder rows within a group.
                Integer nextSlot = 0;
                for (int i = 0; i < resArrayList.size(); i++) {
                    if (resArrayList.get(i).getmenuType() == "popular") {
                        Collections.swap(resArrayList, i, nextSlot);
                        nextSlot = nextSlot + 1;
                    }
                }

                for (int i = 0; i < resArrayList.size(); i++) {
                    if (resArrayList.get(i).getmenuType() == "visual") {
                        Collections.swap(resArrayList, i, nextSlot);
                        nextSlot = nextSlot + 1;
                    }
                }

                for (int i = 0; i < resArrayList.size(); i++) {
                    if (resArrayList.get(i).getmenuType() == "ordering") {
                        Collections.swap(resArrayList, i, nextSlot);
                        nextSlot = nextSlot + 1;
                    }
                }
                Collections.reverse(resArrayList);

                // A fresh adapter over the sorted list redraws every row; the previous adapter
                // held this same list object.
                dSearchAdapter = new DishSearchAdapter(resArrayList);
                resList.setAdapter(dSearchAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Hiding the progress bar here too stops it from spinning forever when the read is
                // refused or fails.
                resLoading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "The restaurants could not be loaded", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True only when an active network exists and reports itself connected. With no active network
     * the info is null and the result is false. Each click that opens a network-backed screen
     * checks this first.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so sign-out is watched only while the screen is visible.
        mAuth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            mAuth.removeAuthStateListener(authListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rebuilds the path and filter used in getResOT. It depends on selectedCity still naming
        // the city that the query was built for.
        db.child(selectedCity).child("Restaurants").orderByChild("visible").equalTo("yes").removeEventListener(resListener);
    }

    /**
     * Binds Restaurant items to reslist_row views. It reads the list it was given on every call,
     * so changes made by getResOT show up once the list is rebound.
     */
    public class DishSearchAdapter extends RecyclerView.Adapter<DishSearchAdapter.MyViewHolder> {

        private List<Restaurant> dishes;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView restaurantName;
            TextView restaurantCuisine;
            TextView restaurantLocation;
            ImageView restaurantImage;

            Button res_type_menu;

            Button res_rating;

            public MyViewHolder(View view) {
                super(view);
                restaurantName = view.findViewById(R.id.name);
                restaurantCuisine = view.findViewById(R.id.cuisine);
                restaurantLocation = view.findViewById(R.id.location);
                restaurantImage = view.findViewById(R.id.resImage);

                res_type_menu = view.findViewById(R.id.res_type_menu);

                res_rating = view.findViewById(R.id.res_rating);

            }
        }

        public DishSearchAdapter(List<Restaurant> dishes) {
            this.dishes = dishes;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reslist_row, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Captured as final for the click listener. The listener is replaced on every bind, so
            // a recycled row opens the restaurant it now shows.
            final Restaurant dish = dishes.get(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isNetworkAvailable()) {
                        Intent singleResView = new Intent(RestaurantList.this, RestaurantPage.class);
                        // Only the restaurant id is passed, whereas ViewFavDishes also sends the
                        // city.
                        singleResView.putExtra("res_ID", dish.getresID());
                        startActivity(singleResView);
                    } else {
                        Toast.makeText(getApplicationContext(), "You're not connected to the internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.restaurantName.setTypeface(RestaurantList.typeRoman);
            holder.restaurantCuisine.setTypeface(RestaurantList.typeBook);
            holder.restaurantLocation.setTypeface(RestaurantList.typeBook);
            holder.res_type_menu.setTypeface(RestaurantList.typeBook);

            holder.restaurantName.setText(dish.getrestaurantName());
            holder.restaurantLocation.setText(dish.getrestaurantDestination());

            Glide.with(getApplicationContext()).
                    load(dish.getprofileImageUrl()).
                    apply(
                            new RequestOptions().centerCrop()

                    ).into(holder.restaurantImage);

            // Reset first because the holder may be recycled. The loop then joins names with ", ",
            // so ["Thai", "Italian"] becomes "Thai, Italian".
            holder.restaurantCuisine.setText("");
            for (int i = 0; i < dish.getcuisineList().size(); i++) {
                if (holder.restaurantCuisine.getText().length() == 0) {
                    holder.restaurantCuisine.setText(dish.getcuisineList().get(i).toString());
                } else {
                    holder.restaurantCuisine.setText(holder.restaurantCuisine.getText() + ", " + dish.getcuisineList().get(i));
                }
            }

            // Defaults are restored on every bind so that a recycled row that had the ordering
            // style does not keep its white text and background. The rating button is always
            // hidden.
            holder.res_rating.setVisibility(View.GONE);
            holder.res_type_menu.setTypeface(RestaurantList.typeBook);
            holder.res_type_menu.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ratedbutton));
            holder.res_type_menu.setTextColor(Color.GRAY);
            holder.res_type_menu.setText("Visual Menu");

            // Any menu type other than the three known values keeps the "Visual Menu" default set
            // above.
            if (dish.getmenuType().equals("visual")) {
                holder.res_type_menu.setText("Visual Menu");
            }
            if (dish.getmenuType().equals("popular")) {
                holder.res_type_menu.setText("Popular Dishes");
            }
            // Ordering rows also get their own background and white text.
            if (dish.getmenuType().equals("ordering")) {
                holder.res_type_menu.setText("On-Table Ordering");
                holder.res_type_menu.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ontablereslistrow));
                holder.res_type_menu.setTextColor(Color.WHITE);

            }
        }

        @Override
        public int getItemCount() {
            return dishes.size();
        }
    }
}
