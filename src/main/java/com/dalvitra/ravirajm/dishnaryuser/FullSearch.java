/*
 * Lets the user search the selected city's restaurants or dishes, read from the Firebase Realtime
 * Database. On create it loads visible restaurants into postArrayList and wraps them in
 * ResSearchAdapter. The byRes and byDish tabs swap styles, empty both lists, reload, and install a
 * query listener that filters the adapter for that mode. Each adapter draws the activity's list in
 * place and keeps a private copy as its full set, and filter rebuilds the drawn list from that
 * copy. The restIndexed and dishesIndexed flags hold filtering back until a load has built its
 * adapter. Tapping a row opens RestaurantPage with the restaurant key, or DishSearchResults with
 * the dish title.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FullSearch extends AppCompatActivity {

    ListView listView;
    /**
     * Restaurant rows. The same object is the shown list of ResSearchAdapter, so its filter
     * rewrites this list.
     */
    ArrayList<mSearch> postArrayList;

    /**
     * Dish rows from the latest dish load, handed to DishSearchAdapter as its shown list.
     */
    ArrayList<mDishSearch> dpostArrayList;

    /**
     * Null until the first load of each kind succeeds, so code reaches them only behind
     * restIndexed or dishesIndexed.
     */
    ResSearchAdapter rSearchAdapter;
    DishSearchAdapter dSearchAdapter;

    SearchView sv;

    DatabaseReference db;

    TextView byRes,byDish;

    /**
     * Set when the outer dish callback has built dSearchAdapter. The restaurant tab clears it,
     * which also stops pending restaurant lookups from adding dish rows.
     */
    Boolean dishesIndexed = false;
    /**
     * Set once a restaurant load has built rSearchAdapter; the dish tab clears it.
     */
    Boolean restIndexed = false;
    /**
     * Counts the dish loads, so that the late lookups of a load begun before the last one add nothing.
     */
    int dishLoads = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_search);
        getSupportActionBar().hide();

        // Root reference; every query below starts from the selected city's child.
        db = FirebaseDatabase.getInstance().getReference();


        //Find the listview
        listView = findViewById(R.id.searchList);
        // The list stays hidden, and takes no taps, until the query has text. onQueryTextChange
        // toggles this.
        listView.setVisibility(View.INVISIBLE);


        //Create the lists and populate the listview with the restaurant names.
        postArrayList = new ArrayList<>();
        dpostArrayList = new ArrayList<>();
        // The restaurant tab is selected at start, which matches the typefaces and alpha given to
        // byRes and byDish further down.
        getRestaurantNames();


        sv = findViewById(R.id.searchBar);

        sv.setQueryHint("Search");
        // Expanding the search view shows its text field at once rather than a search icon.
        sv.setIconified(false);
        sv.setFocusable(true);
        // Closing the search bar ends the activity.
        sv.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                finish();
                return true;
            }
        });
        sv.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });

        // Serves the restaurant tab until a tab click replaces it with its own listener.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if(newText.isEmpty()){
                    listView.setVisibility(View.INVISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                }

                // Text typed before the restaurant load finishes only toggles visibility;
                // filtering starts with the next change after restIndexed turns true.
                if (restIndexed) {
                    // Trimming means an all-space query such as "  " becomes empty and shows every
                    // row, while the list is still made visible.
                    rSearchAdapter.filter(newText.trim());
                    listView.invalidate();
                }
                return true;
            }
        });

        byRes = findViewById(R.id.byRes);
        byRes.setTypeface(RestaurantList.typeDemiBold);

        // Switching to restaurants clears dishesIndexed first, so dish lookups still in flight add
        // nothing to the old dish adapter.
        byRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byDish.setAlpha(0.5f);
                byDish.setTypeface(RestaurantList.typeBook);
                byRes.setTypeface(RestaurantList.typeDemiBold);
                byRes.setAlpha(1);
                dishesIndexed = false;
                // Clearing postArrayList also empties the shown rows of the current restaurant
                // adapter, since they are the same list.
                postArrayList.clear();
                dpostArrayList.clear();
                listView.setVisibility(View.INVISIBLE);
                // rSearchAdapter and the list's adapter are replaced when this load's data
                // arrives.
                getRestaurantNames();
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        if(newText.isEmpty()){
                            listView.setVisibility(View.INVISIBLE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                        }

                        if (restIndexed) {
                            rSearchAdapter.filter(newText.trim());
                            listView.invalidate();
                        }
                        return true;
                    }
                });
            }
        });
        byDish = findViewById(R.id.byDish);
        byDish.setTypeface(RestaurantList.typeBook);
        byDish.setAlpha(0.5f);

        // Switching to dishes mirrors the restaurant tab: styles swap, the restaurant flag drops,
        // both lists empty, and the list hides until the dish load and new query text.
        byDish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byRes.setAlpha(0.5f);
                byRes.setTypeface(RestaurantList.typeBook);
                byDish.setTypeface(RestaurantList.typeDemiBold);
                byDish.setAlpha(1);
                restIndexed = false;
                postArrayList.clear();
                dpostArrayList.clear();
                listView.setVisibility(View.INVISIBLE);
                // Each call raises dishLoads, so lookups from an earlier dish load stop adding
                // rows.
                getDishNames();
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if(newText.isEmpty()){
                            listView.setVisibility(View.INVISIBLE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                        }
                        // Until the outer dish callback has run, text only toggles visibility.
                        if (dishesIndexed) {
                            dSearchAdapter.filter(newText.trim());
                            // Redraws the visible rows after the filter has rebuilt
                            // dpostArrayList.
                            listView.invalidateViews();
                        }
                        return true;
                    }
                });
            }
        });

    }
    //Method to populate the listview by getting the data from firebase.
    //Each entry holds the restaurant name, its location and its ID.
    public void getRestaurantNames() {

        // Only restaurants whose visible field equals "yes" are returned. The callback clears
        // postArrayList first, so a second load or a filter run in between adds no rows twice.
        db.child(RestaurantList.selectedCity).child("Restaurants").orderByChild("visible").equalTo("yes").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        postArrayList.clear();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {

                            // A missing field gives null here.
                            String res_name = (String) ds.child("restaurantName").getValue();
                            String res_location = (String) ds.child("restaurantDestination").getValue();
                            // A restaurant with an outlets child shows "Multiple Outlets" in place
                            // of its destination.
                            if (ds.hasChild("outlets")) {
                                res_location = "Multiple Outlets";
                            }

                            // The key is the restaurant ID that a row tap sends as res_ID.
                            postArrayList.add(new mSearch(res_name, res_location, ds.getKey()));

                        }
                        restIndexed = true;
                        // A fresh adapter each load; its constructor copies the rows just read as
                        // the full set that filter starts from.
                        rSearchAdapter = new ResSearchAdapter(postArrayList, FullSearch.this);
                        listView.setAdapter(rSearchAdapter);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(getApplicationContext(), "The restaurants could not be loaded", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Each child of the city's Dishes node is keyed by the title shown and holds entries with a
     * resID. A title with more than one entry becomes a single count row at once. A title with one
     * entry gets its row only after a lookup of that restaurant. A title with no entries gets no
     * row.
     */
    public void getDishNames() {
        // This call's number; the lookups compare it with dishLoads to tell whether a newer load
        // has begun.
        final int load = ++dishLoads;

        db.child(RestaurantList.selectedCity).child("Dishes").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        dpostArrayList.clear();
                        for (final DataSnapshot ds : dataSnapshot.getChildren()) {

                            // Example: a title with 3 entries gives a row with subtitle "3
                            // dishes", which later shows the tag icon.
                            if(ds.getChildrenCount()>1) {

                                dpostArrayList.add(new mDishSearch(ds.getKey(), ds.getChildrenCount() + " dishes"));

                            } else {


                                for (DataSnapshot snapshot : ds.getChildren()) {
                                        // A null or blank resID skips the lookup, so that dish
                                        // gets no row.
                                        final String resIDdish = (String) snapshot.child("resID").getValue();
                                        if (resIDdish != null && resIDdish.trim().length() > 0) {
                                            // One lookup per single-entry title. Each answers
                                            // after the outer callback has built dSearchAdapter,
                                            // so its row goes to that adapter and not to
                                            // dpostArrayList.
                                            db.child(RestaurantList.selectedCity).child("Restaurants").child(resIDdish).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshotResName) {

                                                    String res_name = (String) dataSnapshotResName.child("restaurantName").getValue();

                                                    String visible =(String) dataSnapshotResName.child("visible").getValue();
                                                    // A dish is listed only if its restaurant's visible
                                                    // field equals "yes". The subtitle becomes "@" plus
                                                    // the restaurant name. These lookups finish after the
                                                    // outer callback: the late entry joins the dish
                                                    // adapter's full set and the current query is applied
                                                    // again, unless the restaurant tab or a newer load
                                                    // has come since.
                                                    if(load==dishLoads&&dishesIndexed&&visible!=null&&visible.equals("yes")){
                                                    // Added to the adapter's full set, not the shown
                                                    // list; filter then rebuilds dpostArrayList from it
                                                    // with the search bar's current text, so with an
                                                    // empty query the row simply appears.
                                                    dSearchAdapter.arraylist.add(new mDishSearch(ds.getKey(),"@"+ res_name));
                                                    dSearchAdapter.filter(sv.getQuery().toString().trim());
                                                    }

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });

                                        }
                                    }

                            }
                        }

                        // Built after the loop, so the adapter's full set holds only the count
                        // rows, and the single-entry rows arrive later through the lookups.
                        dishesIndexed = true;
                        dSearchAdapter = new DishSearchAdapter(dpostArrayList, FullSearch.this);
                        listView.setAdapter(dSearchAdapter);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(getApplicationContext(), "The dishes could not be loaded", Toast.LENGTH_SHORT).show();
                    }
                }


        );
    }




    //An adapter for the custom datatype mSearch.
    //The getView method sets the title and subtitle values into the custom listview.
    public class ResSearchAdapter extends BaseAdapter {

        /**
         * The list the ListView draws. It is the same object the activity passed in, not a copy.
         */
        public List<mSearch> shownList;
        public Context context;
        /**
         * The full set copied at construction. filter reads it and does not change it.
         */
        ArrayList<mSearch> arraylist;

        private ResSearchAdapter(List<mSearch> rows, Context context) {
            this.shownList = rows;
            this.context = context;
            arraylist = new ArrayList<mSearch>();
            arraylist.addAll(shownList);
        }

        @Override
        public int getCount() {
            return shownList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the mSearch. Rows read shownList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches a row's views in the row's tag, so a reused row skips the findViewById calls.
         */
        public class ViewHolder {
            TextView txtTitle;
            TextView txtSubTitle;
            ImageView tagcon;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            ResSearchAdapter.ViewHolder viewHolder;
            // A null convertView means a new row must be inflated; otherwise the holder stored in
            // its tag is reused.
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.search_item_row, null);
                // configure view holder
                viewHolder = new ResSearchAdapter.ViewHolder();
                viewHolder.txtTitle = rowView.findViewById(R.id.title);
                viewHolder.txtSubTitle = rowView.findViewById(R.id.subtitle);
                viewHolder.txtTitle.setTypeface(RestaurantList.typeDemiBold);
                viewHolder.txtSubTitle.setTypeface(RestaurantList.typeBook);
                viewHolder.tagcon = rowView.findViewById(R.id.tagcon);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ResSearchAdapter.ViewHolder) convertView.getTag();
            }

            ResSearchAdapter.ViewHolder holder = viewHolder;
            // The "" + prefix turns a null title or subtitle into the text "null".
            holder.txtTitle.setText("" + shownList.get(position).getPostTitle());
            holder.txtSubTitle.setText("" + shownList.get(position).getPostSubTitle());

            // Restaurant rows never show the tag icon.
            holder.tagcon.setVisibility(View.GONE);

            // The listener is set again on every bind, so a reused row opens the restaurant now at
            // this position.
            rowView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent singleResView = new Intent(FullSearch.this, RestaurantPage.class);

                    singleResView.putExtra("res_ID",
                            shownList.get(position).getresID());
                    startActivity(singleResView);

                }
            });


            return rowView;
        }

        /**
         * Case-insensitive substring match on the title or the subtitle. Example: query "ban"
         * keeps a row titled "Green Bowl" whose location is "Baner", and "outlet" keeps every
         * "Multiple Outlets" row.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // shownList is the list the activity owns, so this rewrites postArrayList in place.
            shownList.clear();
            if (charText.length() == 0) {
                shownList.addAll(arraylist);
            } else {
                for (mSearch postDetail : arraylist) {
                    // The else-if adds a row that matches on both title and subtitle only once.
                    if (charText.length() != 0 && postDetail.getPostTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        shownList.add(postDetail);
                    } else if (charText.length() != 0 && postDetail.getPostSubTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        shownList.add(postDetail);
                    }
                }
            }
            // Tells the ListView that the shown rows changed, so it redraws.
            notifyDataSetChanged();
        }
    }
    /**
     * Uses the same row layout as the restaurant adapter. Its filter matches titles only, and its
     * full set can grow after construction as lookups add rows.
     */
    public class DishSearchAdapter extends BaseAdapter {

        /**
         * Same object as dpostArrayList.
         */
        public List<mDishSearch> shownList;
        public Context context;
        /**
         * Full set for filter. Restaurant lookups in getDishNames append to it after construction.
         */
        ArrayList<mDishSearch> arraylist;

        /**
         * rows is kept by reference as the shown list. arraylist is a copy of what it held at
         * construction.
         */
        private DishSearchAdapter(List<mDishSearch> rows, Context context) {
            this.shownList = rows;
            this.context = context;
            arraylist = new ArrayList<mDishSearch>();
            arraylist.addAll(shownList);
        }

        @Override
        public int getCount() {
            return shownList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            TextView txtTitle;
            TextView txtSubTitle;
            ImageView tagcon;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            DishSearchAdapter.ViewHolder viewHolder;
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.search_item_row, null);
                // configure view holder
                viewHolder = new DishSearchAdapter.ViewHolder();
                viewHolder.txtTitle = rowView.findViewById(R.id.title);
                viewHolder.txtSubTitle = rowView.findViewById(R.id.subtitle);
                viewHolder.txtTitle.setTypeface(RestaurantList.typeDemiBold);
                viewHolder.txtSubTitle.setTypeface(RestaurantList.typeBook);
                viewHolder.tagcon = rowView.findViewById(R.id.tagcon);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (DishSearchAdapter.ViewHolder) convertView.getTag();
            }

            // Final so the click listener below can read the title it shows.
            final DishSearchAdapter.ViewHolder holder = viewHolder;
            holder.txtTitle.setText("" + shownList.get(position).getPostTitle());
            holder.txtSubTitle.setText("" + shownList.get(position).getPostSubTitle());

            // Matches the whole "N dishes" text built in getDishNames, not a restaurant name. Changing
            // that text hides the icon. INVISIBLE keeps the space, so titles stay aligned.
            if(shownList.get(position).getPostSubTitle().matches("\\d+ dishes")){
                holder.tagcon.setVisibility(View.VISIBLE);
            }else{
                holder.tagcon.setVisibility(View.INVISIBLE);
            }

            rowView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent dishResults = new Intent(FullSearch.this, DishSearchResults.class);

                    // Sends the title text of the row as drawn, as a CharSequence, under the key
                    // "dish".
                    dishResults.putExtra("dish",
                            holder.txtTitle.getText());
                    startActivity(dishResults);

                }
            });


            return rowView;
        }

        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            shownList.clear();
            if (charText.length() == 0) {
                shownList.addAll(arraylist);
            } else {
                for (mDishSearch postDetail : arraylist) {
                    if (charText.length() != 0 && postDetail.getPostTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        shownList.add(postDetail);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
