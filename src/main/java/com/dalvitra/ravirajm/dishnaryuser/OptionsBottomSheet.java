/*
 * Shows a bottom sheet where the user picks one choice in each option group of a dish and any
 * number of add-ons, then adds the dish to the shared cart. onCreateView reads the dish's
 * identifiers from the fragment arguments, which must be set before the sheet is shown. It then
 * sets up two vertical lists and starts Firebase single-value reads. getAllOptions lists the
 * option groups and calls getThatOption for each, which appends a tDishOption as its read returns;
 * getAllAddons fills the add-on list or hides that section. The two adapters record picks in
 * optionsMap and addonsMap, keyed by row position as a string, and moveNext turns the values of
 * both maps into a tOrderCart entry in DishesView.tOrderCart.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OptionsBottomSheet extends BottomSheetDialogFragment {

    /**
     * Draws one row per entry of the sheet's options list, each a RadioGroup built at bind time,
     * and stores the row's pick in optionsMap under the row position.
     */
    public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionsListViewHolder>{
        ArrayList<tDishOption> OptionListModels ;
        public Context context;

        public class OptionsListViewHolder extends RecyclerView.ViewHolder{
            TextView packageName;
            RadioGroup optionGroup;

            public OptionsListViewHolder(View itemView) {
                super(itemView);
                packageName = itemView.findViewById(R.id.package_name);
                optionGroup = itemView.findViewById(R.id.option);
                optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    }
                });

            }

        }

        public OptionListAdapter(ArrayList<tDishOption> OptionListModels, Context context) {
            this.OptionListModels = OptionListModels;
            this.context = context;
        }

        @Override
        public OptionsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View OptionsListLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_option_row,parent,false);
            return new OptionsListViewHolder(OptionsListLayout);
        }

        @Override
        public void onBindViewHolder(final OptionsListViewHolder holder, int position) {
            // Rows are read from the sheet's shared options list, which getThatOption grows as
            // each group arrives.
            final tDishOption option = options.get(position);
                holder.packageName.setText(option.getname());
                holder.packageName.setTypeface(RestaurantList.typeMedium);

                // Radio button ids are spaced by row, so row 0 gets 100, 101, … and row 1 gets
                // 200, 201, …. Ids stay distinct across rows only while a group has fewer than 100
                // choices. A rebound row drops the buttons of its last bind first.
                holder.optionGroup.removeAllViews();
                // Null when this row has no stored pick yet. A stored pick is the choice text, a
                // space, then the group name in parentheses.
                String chosen = optionsMap.get(String.valueOf(position));
                // For example, row 2 starts at 300, so its three choices get ids 300, 301 and 302.
                int id = (position+1)*100;
                for(int i=0;i<option.getpriceList().size();i++){

                    final RadioButton rb = new RadioButton(context);
                    rb.setId(id++);
                    rb.setText(String.valueOf(option.getpriceList().get(i)));
                    // The tag carries the row position so the click handler can rebuild the map
                    // key.
                    rb.setTag(position);
                    rb.setTypeface(RestaurantList.typeRoman);
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int index = Integer.parseInt(rb.getTag().toString());

                            // Each row has a single key, so a new pick overwrites the previous one
                            // and the map holds at most one choice per group.
                            optionsMap.put(String.valueOf(index),rb.getText()+ " ("+option.getname()+")");
                            Log.d("option"," "+optionsMap);
                        }
                    });

                    // The choice stored for this row, or else the first choice, is preselected so
                    // every group has a value even if the user never taps. toggle() does not fire
                    // the click listener, so the entry is written here directly.
                    if(chosen == null ? i==0 : chosen.equals(rb.getText()+ " ("+option.getname()+")")){
                        rb.toggle(); int index = Integer.parseInt(rb.getTag().toString());
                        optionsMap.put(String.valueOf(index),rb.getText()+ " ("+option.getname()+")");
                        Log.d("option"," "+optionsMap);
                    }
                    holder.optionGroup.addView(rb);
                }


        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    /**
     * Draws one checkbox per entry of the sheet's addons list. A row is checked exactly when
     * addonsMap has a key for its position.
     */
    public class AddonListAdapter extends RecyclerView.Adapter<AddonListAdapter.AddonListViewHolder>{
        ArrayList<tDishAddon> AddonListModels ;
        public Context context;

        public class AddonListViewHolder extends RecyclerView.ViewHolder{
            CheckBox checkBox;

            public AddonListViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.addoncheckBox);

            }

        }

        public AddonListAdapter(ArrayList<tDishAddon> AddonListModels, Context context) {
            this.AddonListModels = AddonListModels;
            this.context = context;
        }

        @Override
        public AddonListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View AddonListLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_addon_row,parent,false);
            return new AddonListViewHolder(AddonListLayout);
        }

        @Override
        public void onBindViewHolder(final AddonListViewHolder holder, final int position) {
            final tDishAddon addon = addons.get(position);
            holder.checkBox.setText(addon.getname());
            holder.checkBox.setTypeface(RestaurantList.typeRoman);
            // The row position is the key into addonsMap, which also tells a rebound row whether
            // it is checked.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(addonsMap.containsKey(String.valueOf(position)));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(holder.checkBox.getTag().toString());
                    // The click handler runs after the CheckBox has toggled, so isChecked() gives
                    // the new state.
                    if(holder.checkBox.isChecked()){
                        // The stored text is the checkbox label followed by " (Add-on)", and it
                        // becomes part of the cart entry's option list in moveNext.
                        addonsMap.put(String.valueOf(index),holder.checkBox.getText().toString()+" (Add-on)");
                        Log.d("addons"," "+addonsMap );
                    }
                    else {
                        if(!addonsMap.get(String.valueOf(index)).isEmpty()){
                            // Removing the key drops this add-on from the values that moveNext
                            // collects.
                            addonsMap.remove(String.valueOf(index));
                            Log.d("addons"," "+addonsMap );}
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return addons.size();
        }
    }

    TextView dishNameLabel, addonsTitle;
    String resID, catID, dishID, dishName, dishPrice, dishPicLink, dishCatName;

    DatabaseReference db;
    RecyclerView dishOptionsRecycler, dishOptionRecycler2;
    Button optionNextBtn;

    OptionListAdapter optionListAdapter;
    AddonListAdapter addonListAdapter;
    LinearLayoutManager layoutManager, addonLayoutManager;
    /**
     * Filled by getThatOption and read by OptionListAdapter; both use this same list instance, so
     * notifyDataSetChanged is enough to show new groups.
     */
    ArrayList<tDishOption> options = new ArrayList<tDishOption>();
    /**
     * Row position as a string mapped to the chosen text for that option group.
     */
    HashMap<String,String> optionsMap = new HashMap<String ,String> ();
    Boolean areAddons = false;
    ArrayList<tDishAddon> addons = new ArrayList<tDishAddon>();
    /**
     * Row position as a string mapped to the checked add-on's text. Unchecked rows have no key.
     */
    HashMap<String,String> addonsMap = new HashMap<String ,String> ();


    public OptionsBottomSheet() {
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.options_bottom_sheet_layout, container, false);
        dishOptionsRecycler = v.findViewById(R.id.dishOptionRecycler);
        layoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL,false);
        dishOptionsRecycler.setLayoutManager(layoutManager);
        // The adapters get the very lists the loaders append to, so the lists must not be
        // reassigned later.
        optionListAdapter = new OptionListAdapter(options,getContext());
        dishOptionsRecycler.setAdapter(optionListAdapter);
        optionNextBtn = v.findViewById(R.id.optionNextBtn);
        optionNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moveNext(getContext());

                }
            });
        optionNextBtn.setTypeface(RestaurantList.typeMedium);
    dishOptionRecycler2 = v.findViewById(R.id.dishOptionRecycler2);
    addonLayoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL,false);
    dishOptionRecycler2.setLayoutManager(addonLayoutManager);
    addonListAdapter = new AddonListAdapter(addons,getContext());
        dishOptionRecycler2.setAdapter(addonListAdapter);


            // The root reference must be set before getAllOptions and getAllAddons run, since both
            // build their paths from it.
            db = FirebaseDatabase.getInstance().getReference();
            Bundle mArgs = getArguments();
             // resID, catID and dishID form the database path to the dish, so they are read before
             // either load starts.
             resID = mArgs.getString("resID");
             catID = mArgs.getString("catID");
             dishID = mArgs.getString("dishID");
             dishName = mArgs.getString("dishName");
             dishPrice = mArgs.getString("dishPrice");
             dishPicLink = mArgs.getString("dishPicLink");
             dishCatName = mArgs.getString("dishCatName");

            dishNameLabel = v.findViewById(R.id.dishNameLabel);
            dishNameLabel.setText(dishName);
            dishNameLabel.setTypeface(RestaurantList.typeDemiBold);

        addonsTitle = v.findViewById(R.id.addonsTitle);
        addonsTitle.setTypeface(RestaurantList.typeDemiBold);

            getAllOptions();
            getAllAddons();














        return v;


    }

    /**
     * Reads the dish's option-addons node once. Each child supplies a value and a price string.
     */
    public void getAllAddons(){
        db.child(RestaurantList.selectedCity).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID).child("option-addons").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){
                    areAddons = true;
                    for(DataSnapshot dx :dataSnapshot.getChildren()){
                        String value = (String)dx.child("value").getValue();
                        String price = (String)dx.child("price").getValue();
                        value = value +"  \u20B9"+price;
                        tDishAddon opt = new tDishAddon(value);
                        addons.add(opt);
                    }
                    addonListAdapter.notifyDataSetChanged();
                }
                else {

                 // With no add-on node, both the add-on list and its title are hidden so the sheet
                 // shows options only.
                 dishOptionRecycler2.setVisibility(View.GONE);
                 addonsTitle.setVisibility(View.GONE);
                }





            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }




    /**
     * Reads the dish's option groups once, ordered by key, and starts a separate read for each
     * group's choices. If the node is empty, the loop adds nothing and the option list stays
     * empty.
     */
    public void getAllOptions(){
        db.child(RestaurantList.selectedCity).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID).child("options").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot dx :dataSnapshot.getChildren()){
                    String optionTitleString = (String)dx.child("optionTitle").getValue();
                    getThatOption(dx.getKey(),optionTitleString);
                }



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                optionsNotLoaded();
            }
        });

    }

    /**
     * Without its options the dish can't be ordered rightly, so the user is told and the sheet
     * closes.
     */
    void optionsNotLoaded(){
        // Callbacks can arrive after the sheet has been detached. The check keeps Toast and
        // dismiss from running without an attached context.
        if(isAdded()){
            Toast.makeText(getContext(), "Could not load the options", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    public void getThatOption(String optionID, final String optionTitle){
        db.child(RestaurantList.selectedCity).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID).child("options").child(optionID).child("options").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<String> priceList = new ArrayList<>();
                for(DataSnapshot dx :dataSnapshot.getChildren()){
                    String value = (String)dx.child("value").getValue();
                    String price = (String)dx.child("price").getValue();
                    priceList.add(value +"  \u20B9"+price);
                }
                tDishOption opt = new tDishOption(optionTitle,priceList);
                options.add(opt);
                optionListAdapter.notifyDataSetChanged();
                addonListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                optionsNotLoaded();
            }
        });
    }

    /**
     * Closes the sheet and adds the dish with the current picks to DishesView.tOrderCart. A dish
     * whose ID is already in the cart is not added again; the order view is opened instead.
     */
    public void moveNext(Context context){



        final ArrayList<tOrderCart>od = new ArrayList<tOrderCart>();
        this.dismiss();
        ((DishesView)context).showSeeOrder();
        if(!DishesView.tOrderCart.isEmpty()){
            Boolean isAlreadyin = false;
            // The dish ID is the only thing compared, so the same dish with other picks still
            // counts as already in the cart.
            for(int i=0;i<DishesView.tOrderCart.size();i++){
                if(DishesView.tOrderCart.get(i).getdishID().equals(dishID)){
                    ((DishesView)context).openSeeOrder();
                    isAlreadyin = true;
                    break;
                }
            }
            if(!isAlreadyin) {
                // HashMap values come in no set order, so the option strings need not follow row
                // order.
                List<String> valuesO = new ArrayList<String>(optionsMap.values());
                List<String> valuesA = new ArrayList<String>(addonsMap.values());

                // Option picks come first in the combined list, followed by add-ons.
                List<String> valuesAll = new ArrayList<String>(valuesO);
                valuesAll.addAll(valuesA);

                // Clearing the two copies leaves valuesAll intact, because it was built as a list
                // of its own.
                valuesO.clear();
                valuesA.clear();

                // Every new cart entry starts with a quantity of "1".
                tOrderCart addDish = new tOrderCart(dishName, dishPrice, dishPicLink, dishID, dishCatName, "1", valuesAll);
                DishesView.tOrderCart.add(addDish);
                ((DishesView)context).animateCartImage(dishPicLink);
            }
        }
        else {
            List<String> valuesO = new ArrayList<String>(optionsMap.values());
            List<String> valuesA = new ArrayList<String>(addonsMap.values());

            List<String> valuesAll = new ArrayList<String>(valuesO);
            valuesAll.addAll(valuesA);

            valuesO.clear();
            valuesA.clear();

            tOrderCart addDish = new tOrderCart(dishName, dishPrice, dishPicLink, dishID, dishCatName, "1", valuesAll);
            DishesView.tOrderCart.add(addDish);
            ((DishesView)context).animateCartImage(dishPicLink);
        }

    }

}
