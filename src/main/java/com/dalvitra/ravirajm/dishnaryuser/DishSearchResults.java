/*
 * Lists the dishes filed under a tag name in the selected city and opens a dish or its restaurant
 * on tap. setupDishes reads the tag's entries once, and for each entry with a dish, category and
 * restaurant ID runs a chain of single reads: the restaurant, kept only if visible is "yes"; the
 * dish fields; the restaurant again for its name; and the dish's votes. The last read appends one
 * result to the shared list and sets a fresh adapter over it, so rows appear as chains finish, in
 * finishing order rather than tag order. On each bind the adapter checks the dish's image flag
 * again.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class DishSearchResults extends AppCompatActivity {
    TextView searchTitle;
    RecyclerView rv;
    DatabaseReference db;
    /**
     * Tag from the intent, shown as the title and used as the key under Dishes.
     */
    String dish_tag_name;
    /**
     * Shared with every adapter built here; results are only ever appended to it.
     */
    List<mDishSearchResult> postArrayList = new ArrayList<>();
    DishSearchAdapter dSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dish_search_view);
        this.getSupportActionBar().hide();

        db = FirebaseDatabase.getInstance().getReference();
        dish_tag_name = getIntent().getExtras().getString("dish");
        searchTitle = findViewById(R.id.searchTitle);
        searchTitle.setText(dish_tag_name);

        searchTitle.setTypeface(RestaurantList.typeDemiBold);
        rv = findViewById(R.id.searchrelist);
        dSearchAdapter = new DishSearchAdapter(postArrayList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        // The list is still empty here; setupDishes fills it later.
        rv.setAdapter(dSearchAdapter);
        setupDishes();
    }

    public void setupDishes() {

        // City and tag form the path: with city key C and tag T the read is C/Dishes/T, and each
        // child names one dish by its three IDs.
        db.child(RestaurantList.selectedCity).child("Dishes").child(dish_tag_name).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    final String dishID = (String) ds.child("dishID").getValue();
                    final String catID = (String) ds.child("catID").getValue();
                    final String resID = (String) ds.child("resID").getValue();


                    // An entry missing any of the three IDs is skipped, since each one is a path
                    // segment in the reads below.
                    if (resID != null && catID != null && dishID != null) {
                        FirebaseDatabase.getInstance().getReference().child(RestaurantList.selectedCity).child("Restaurants").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Only restaurants whose visible field is exactly the string "yes"
                                // pass; a missing or other value drops the dish without a row.
                                if (dataSnapshot.hasChildren() && dataSnapshot.exists()) {
                                    String visible = (String) dataSnapshot.child("visible").getValue();
                                    if (visible != null && visible.equals("yes")) {


                                        // The dish is read from under its restaurant and category;
                                        // a node with no children adds no row.
                                        FirebaseDatabase.getInstance().getReference().child(RestaurantList.selectedCity).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID)
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.hasChildren() && dataSnapshot.exists()) {
                                                            final String dish_name = (String) dataSnapshot.child("dishName").getValue();
                                                            final String dish_des = (String) dataSnapshot.child("dishDescription").getValue();
                                                            final String dish_price = (String) dataSnapshot.child("dishPrice").getValue();
                                                            final String dish_pic = (String) dataSnapshot.child("dishPicLink").getValue();
                                                            // isVeg is read as a Boolean, while the other dish
                                                            // fields are read as strings.
                                                            final Boolean dish_veg = (Boolean) dataSnapshot.child("isVeg").getValue();
                                                            // The same restaurant node is read again, this time
                                                            // for its name, which becomes the row's location
                                                            // text.
                                                            FirebaseDatabase.getInstance().getReference().child(RestaurantList.selectedCity).child("Restaurants").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    if (dataSnapshot.hasChildren()) {


                                                                        final String res_name = (String) dataSnapshot.child("restaurantName").getValue();

                                                                        FirebaseDatabase.getInstance().getReference().child("dish-activity-votes").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                                                // The vote count is the number of children under the
                                                                                // dish's vote node. Example: 12 children give "▲
                                                                                // 12"; none gives an empty string.
                                                                                Long voteCountLong = dataSnapshot.getChildrenCount();
                                                                                int voteCountInt = voteCountLong.intValue();
                                                                                String dishVotesString;
                                                                                if (voteCountInt > 0) {
                                                                                    dishVotesString = "\u25B2 " + voteCountInt;
                                                                                } else {
                                                                                    dishVotesString = "";
                                                                                }

                                                                                // The price gets the rupee sign in front, so "250"
                                                                                // becomes "₹250". A new adapter after each add
                                                                                // redraws the whole list with the new row at the
                                                                                // end.
                                                                                postArrayList.add(new mDishSearchResult(dish_name, "\u20B9" + dish_price, dish_des, dish_pic, res_name, dishVotesString, dish_veg, dishID, catID, resID));
                                                                                dSearchAdapter = new DishSearchAdapter(postArrayList);
                                                                                rv.setAdapter(dSearchAdapter);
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
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }
                }
                // The nested reads answer in later callbacks, so this adapter covers only what the
                // list holds when the loop ends; each finished chain then sets its own adapter.
                dSearchAdapter = new DishSearchAdapter(postArrayList);
                rv.setAdapter(dSearchAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Adapter over the search results; each row shows the dish name, the restaurant and a picture,
     * and has two tap targets.
     */
    public class DishSearchAdapter extends RecyclerView.Adapter<DishSearchAdapter.MyViewHolder> {

        /**
         * The same list object the activity appends to, since the constructor keeps the reference
         * it is given.
         */
        private List<mDishSearchResult> dishes;


        /**
         * Looks up the row's three views and sets their fonts once, when the row is created, so a
         * bind only sets content.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView dishName;
            TextView dishLocation;
            ImageView dishImage;

            public MyViewHolder(View view) {
                super(view);

                dishName = view.findViewById(R.id.dishName);
                dishLocation = view.findViewById(R.id.dishres);

                dishImage = view.findViewById(R.id.dishImage);


                //typefaces
                dishName.setTypeface(RestaurantList.typeBook);
                dishLocation.setTypeface(RestaurantList.typeDemiBold);


            }
        }


        public DishSearchAdapter(List<mDishSearchResult> cat) {

            this.dishes = cat;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use the dish_fav_row layout.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_fav_row, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The listeners below capture this dish, so each tap uses the dish bound to the row at
            // that time.
            final mDishSearchResult dish = dishes.get(position);

            holder.dishName.setText(dish.getdishName());
            // The location text is the restaurant name after an at sign, e.g. "@" followed by the
            // name.
            holder.dishLocation.setText("@" + dish.getdishLocation());
            // The stored picture link loads first; the read below may then replace it.
            Glide.with(getApplicationContext()).load(dish.getdishPic()).apply(new RequestOptions().centerCrop()).into(holder.dishImage);

            // The dish node is read again on every bind. If isRealDishImage is "no", the picture
            // is swapped for the shared empty-image URL, unless the row shows another position by
            // then. Any other value keeps the loaded picture, including absent, empty or the text
            // "null".
            db.child(RestaurantList.selectedCity).child("Restaurants").child(dish.getresID()).child("Categories").child(dish.getcatID())
                    .child("Dishes").child(dish.getdishID())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            String isReal = (String) dataSnapshot.child("isRealDishImage").getValue();
                            if (isReal != null && !isReal.isEmpty() && !isReal.equals("null")) {
                                if (isReal.equals("no") && holder.getAdapterPosition() == position) {
                                    Glide.with(getApplicationContext()).load(RestaurantList.emptyImageURL).apply(new RequestOptions().centerCrop()).into(holder.dishImage);
                                }
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

            holder.dishImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the restaurant, category and dish IDs plus the names and picture
                    // link; the link is the one from the search, even when the row shows the empty
                    // image.
                    Intent editDish = new Intent(v.getContext(), ViewSingleDish.class);
                    editDish.putExtra("res_ID", dish.getresID());
                    editDish.putExtra("cat_ID", dish.getcatID());
                    editDish.putExtra("dish_ID", dish.getdishID());
                    editDish.putExtra("res_Name", dish.getdishLocation());
                    editDish.putExtra("dish_Name", dish.getdishName());
                    editDish.putExtra("dish_piclink", dish.getdishPic());
                    v.getContext().startActivity(editDish);
                }
            });

            holder.dishLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The restaurant page gets only the restaurant ID.
                    Intent singleResView = new Intent(v.getContext(), RestaurantPage.class);
                    singleResView.putExtra("res_ID", dish.getresID());
                    v.getContext().startActivity(singleResView);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dishes.size();
        }


    }
}
