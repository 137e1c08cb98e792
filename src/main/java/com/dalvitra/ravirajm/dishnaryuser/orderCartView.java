/*
 * Shows the signed-in user's cart for one restaurant and lets them edit quantities, remove dishes,
 * attach a note, place the order and ask for the bill. The cart rows come straight from the static
 * list DishesView.tOrderCart, and the note from DishesView.orderNoteString, so edits here are
 * visible to the menu screens and survive leaving this screen. Placing an order reads
 * user-orders/{uid}/{res_ID} for an activeSession id, writes the order under
 * ordering/{res_ID}/sessions/{id}/orders, pushes an order notification, clears the cart and
 * reloads the history through getSessions. Requesting the bill deletes activeSession and pushes a
 * bill notification. The child listener from sessionEye sees that deletion, flags RestaurantPage
 * for refresh and finishes the activity.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Requires the intent extras "res_ID" and "resName"; if the intent carries no extras at all,
 * getExtras() returns null and onCreate throws. It also reads RestaurantList.useridAuth and
 * RestaurantList.selectedCity, which must be set before this screen starts.
 */
public class orderCartView extends AppCompatActivity {

    /**
     * db is the database root; the other two point at the "order-notifications" and
     * "order-bill-notifications" trees, where records are pushed under the restaurant's
     * restaurantAuth id.
     */
    DatabaseReference db, notificationDB, notificationDBbill;
    Button placeOrderButton, viewOrdersBtn;
    /**
     * activeSessionID is filled by checkSession. tableNumberinit and activeSessionIDinit hold the
     * latest sendNotification arguments for its callbacks, so a second call made before the reads
     * return overwrites them.
     */
    String res_ID, resName, activeSessionID, tableNumberinit, activeSessionIDinit;
    RecyclerView cartView;
    /**
     * Built on the same list object as DishesView.tOrderCart, so any change to that static list
     * shows after notifyDataSetChanged.
     */
    cartListAdapter cartAdapter;
    TextView orderhistory, addNote;
    RecyclerView orderHistoryView;
    SessionListAdapter sessionListAdapter;
    ImageView orderhistoryicon;
    LinearLayout orderhistorylayout;
    LinearLayoutManager layoutManager;

    /**
     * Backing rows for the history list; getSessions clears it and adds one entry built from the
     * active session's orders.
     */
    ArrayList<tOrderSession> OrderSession = new ArrayList<tOrderSession>();
    /**
     * Running sum used only inside getSessions' order callback, reset to 0 before the read and
     * again after each entry is built. checkSession declares its own local orderTotal that shadows
     * this field.
     */
    Integer orderTotal = 0;

    /**
     * True while the history list is expanded; the header tap flips it, and an empty cart or a
     * placed order forces it to true.
     */
    Boolean ordersVisible = false;
    /**
     * Kept so onDestroy can detach exactly this listener from the same path it was added to.
     */
    ChildEventListener sessionListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cart_view);
        getSupportActionBar().hide();

        // Identifies the restaurant in every database path used below and in the notification
        // payloads.
        res_ID = getIntent().getExtras().getString("res_ID");
        resName = getIntent().getExtras().getString("resName");
        db = FirebaseDatabase.getInstance().getReference();
        // Notifications are keyed by the restaurant's account id read from restaurantAuth, not by
        // res_ID.
        notificationDB = FirebaseDatabase.getInstance().getReference().child("order-notifications");
        notificationDBbill = FirebaseDatabase.getInstance().getReference().child("order-bill-notifications");



        //ORDER LIST
        cartView = findViewById(R.id.searchList);
        // A vertical list of the shared cart; when the cart is empty the adapter still reports one
        // row, so the placeholder shows instead of a blank list.
        cartView.setLayoutManager(new LinearLayoutManager(this));
        cartAdapter = new cartListAdapter(DishesView.tOrderCart, this);


        cartView.setAdapter(cartAdapter);

        //ORDER HISTORY LIST
        orderHistoryView = findViewById(R.id.searchList2);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        layoutManager.setStackFromEnd(true);
        // With reverse layout, adapter position 0 is laid out at the bottom of the vertical list.
        layoutManager.setReverseLayout(true);
        orderHistoryView.setLayoutManager(layoutManager);
        sessionListAdapter = new SessionListAdapter(OrderSession, this);
        orderHistoryView.setAdapter(sessionListAdapter);
        // Collapsed at start; the header toggle or an empty cart makes it visible.
        orderHistoryView.setVisibility(View.GONE);


        //PLACE ORDER BUTTON
        placeOrderButton = findViewById(R.id.placeorderbutton);
        // With nothing in the cart the button is both hidden and disabled, so no empty order can
        // be written. Every later path that empties the cart repeats these two calls.
        if (DishesView.tOrderCart.isEmpty()) {
            placeOrderButton.setVisibility(View.INVISIBLE);
            placeOrderButton.setEnabled(false);
        }
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Network is checked before the dialog opens; offline, only a toast shows and
                // nothing is written.
                if(isNetworkAvailable()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(orderCartView.this);
                    builder.setTitle("Place Order?");
                    builder.setMessage("Orders cannot be cancelled or reversed");
                    // Add the buttons
                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // checkSession writes an order only if the user already has an
                            // activeSession at this restaurant; otherwise confirming does nothing
                            // visible.
                            checkSession();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Toast.makeText(getApplicationContext(),"You're not connected to the internet",Toast.LENGTH_SHORT).show();
                }
            }
        });


        //TITLE
        TextView ontableordertitle = findViewById(R.id.ontableordertitle);
        orderhistory = findViewById(R.id.orderHistoryTitle);
        orderhistoryicon = findViewById(R.id.orderHistoryIcon);
        orderhistorylayout = findViewById(R.id.orderHistoryLayout);
        // The whole header row toggles the history list and swaps the arrow icon between down and
        // up to match ordersVisible.
        orderhistorylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ordersVisible){
                    orderHistoryView.setVisibility(View.GONE);
                    orderhistoryicon.setImageResource(R.drawable.downslide);
                    ordersVisible = false;
                } else {
                    orderHistoryView.setVisibility(View.VISIBLE);
                    orderhistoryicon.setImageResource(R.drawable.upslide);
                    ordersVisible = true;
                }
            }
        });

        TextView ontableordertitleres = findViewById(R.id.ontableordertitleres);
        ontableordertitleres.setText(resName);
        // Typefaces are shared static fields on RestaurantList; if any is null, the view keeps its
        // default font.
        ontableordertitleres.setTypeface(RestaurantList.typeRoman);
        placeOrderButton.setTypeface(RestaurantList.typeRoman);
        ontableordertitle.setTypeface(RestaurantList.typeHeavy);
        orderhistory.setTypeface(RestaurantList.typeMedium);


        //GET THE BILL
        viewOrdersBtn = findViewById(R.id.viewOrdersBtn);
        // Hidden and disabled until getSessions finds at least one dish in the active session's
        // orders.
        viewOrdersBtn.setVisibility(View.GONE);
        viewOrdersBtn.setEnabled(false);

        viewOrdersBtn.setTypeface(RestaurantList.typeMedium);
        viewOrdersBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Same pattern as placing an order: the network check first, then confirmation,
                // and only Confirm sends the request.
                if(isNetworkAvailable()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(orderCartView.this);
                    builder.setTitle("Get the bill?");
                    builder.setMessage("Are you sure you want to end this session and get the bill?");
                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                             // sendNotificationBill deletes activeSession, and the sessionEye
                             // listener reacts to that deletion by closing this screen.
                             sendNotificationBill();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Toast.makeText(getApplicationContext(),"You're not connected to the internet",Toast.LENGTH_SHORT).show();
                }



            }
        });

        //ADD NOTE
        addNote = findViewById(R.id.addNote);
        addNote.setTypeface(RestaurantList.typeBook);
        addNote.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(orderCartView.this);
                AlertDialog dialog;

                // The EditText is wrapped in a LinearLayout so the LinearLayout.LayoutParams
                // margins set below take effect inside the dialog.
                final EditText input = new EditText(orderCartView.this);
                final LinearLayout layout = new LinearLayout(orderCartView.this);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, //width of TextView
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels: 150 left and right, 60 top, 0 bottom, so the inset
                // varies with screen density.
                lp.setMargins(150,60,150,0);
                input.setLayoutParams(lp);

                // Removing the background drops the default underline, leaving only the hint text.
                input.setBackground(null);
                input.setHint("Add note...");
                input.setTypeface(RestaurantList.typeBook);
                input.requestFocus();
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(input);
                alert.setView(layout);

                alert.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Toggles the soft keyboard that the dialog forced open below, so it
                        // closes when DONE is pressed.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                        String value = input.getText().toString();
                        // Empty input leaves the previous note in place. For example, an existing
                        // "no onions" stays if DONE is pressed on a blank field, so this dialog
                        // cannot clear a note.
                        if(!value.isEmpty()){
                            addNote.setText(value);
                            // Saved to the static field so the note is restored by the check below
                            // when this screen is reopened.
                            DishesView.orderNoteString = value;
                        }

                    }
                });
                dialog = alert.show();
                // The dialog window asks for a visible keyboard, and the forced toggle that
                // follows makes sure it opens while the EditText has focus.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            }
        });


        // Restores a note typed during an earlier visit to this screen.
        if(!DishesView.orderNoteString.isEmpty()){
            addNote.setText(DishesView.orderNoteString);
        }

        // With an empty cart there is nothing to annotate, so the note is hidden and the history
        // opens expanded at once.
        if(DishesView.tOrderCart.isEmpty()) {
            addNote.setVisibility(View.GONE);
            orderHistoryView.setVisibility(View.VISIBLE);
            orderhistoryicon.setImageResource(R.drawable.upslide);
            ordersVisible = true;
        }


        // The removal listener is attached before the history load, so a session closed while this
        // screen is open still finishes it.
        sessionEye();
        getSessions();
    }

    /**
     * Places the cart as a new order in the user's active session. With no activeSession under
     * user-orders/{uid}/{res_ID}, the callback writes nothing and the cart is kept. onCancelled is
     * empty, so a failed read also leaves everything unchanged.
     */
    public void checkSession(){

        //check if session already exists
        db.child("user-orders").child(RestaurantList.useridAuth).child(res_ID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("activeSession")){
                    activeSessionID = (String) dataSnapshot.child("activeSession").getValue();

                    //send notification of order to restaurant and table number is "get" for existing session so we get from DB
                    sendNotification("get", activeSessionID);

                    //get date
                    String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());
                    //get time
                    String dtime = new SimpleDateFormat("hh:mm a").format(new Date());

                    // Order path: ordering/{res_ID}/sessions/{activeSessionID}/orders/{new push
                    // key}.
                    DatabaseReference addtoDB = db.child("ordering").child(res_ID).child("sessions").child(activeSessionID);
                    // This local total is what gets stored on the order; the field of the same
                    // name is left for getSessions.
                    Integer orderTotal = 0;

                    //push order
                    String orderIDnew = db.push().getKey();
                    DatabaseReference addtoDBorder = addtoDB.child("orders").child(orderIDnew);
                    addtoDBorder.child("date").setValue(date);
                    addtoDBorder.child("time").setValue(dtime);
                    addtoDBorder.child("status").setValue("placed");
                    // Saves the note view's current text; the note field and the view are cleared
                    // inside the loop below.
                    addtoDBorder.child("note").setValue(addNote.getText());

                    // Each cart line is written under items/{dishID}, so two cart lines with the
                    // same dish id share one node. Their name, price, image and quantity end up as
                    // the last line's values, and their add-ons accumulate.
                    for(int l = 0; l <= DishesView.tOrderCart.size()-1; l++){

                        //add dishes to new order
                        addtoDBorder.child("items").child(DishesView.tOrderCart.get(l).getdishID()).child("dishName").setValue(DishesView.tOrderCart.get(l).getdishName());

                        //GET PRICE
                        addtoDBorder.child("items").child(DishesView.tOrderCart.get(l).getdishID()).child("dishPrice").setValue(DishesView.tOrderCart.get(l).getdishPrice());

                        //GET IMAGE
                        addtoDBorder.child("items").child(DishesView.tOrderCart.get(l).getdishID()).child("dishImage").setValue(DishesView.tOrderCart.get(l).getdishPicLink());

                        //GET QUANTITY
                        addtoDBorder.child("items").child(DishesView.tOrderCart.get(l).getdishID()).child("quantity").setValue(DishesView.tOrderCart.get(l).getdishQuantity());

                        //GET OPTION ADDONS
                        if(!DishesView.tOrderCart.get(l).getoptionsAddons().isEmpty()) {
                            // Each add-on gets its own push key and is stored under
                            // option-addons/{key}/value, so they keep their cart order.
                            for(int zz = 0; zz<= DishesView.tOrderCart.get(l).getoptionsAddons().size()-1; zz++){
                                // A fresh key per add-on means identical add-on strings are still
                                // stored as separate entries.
                                String newoptionAddon = db.push().getKey();
                                addtoDBorder.child("items").child(DishesView.tOrderCart.get(l).getdishID()).child("option-addons").child(newoptionAddon).child("value").setValue(DishesView.tOrderCart.get(l).getoptionsAddons().get(zz));
                            }

                        }

                        //CLEAR NOTE
                        DishesView.orderNoteString = "";
                        // Runs inside the loop, so it repeats once per dish; the effect is the
                        // same as clearing once.
                        addNote.setText("");

                        //ADD PRICE TO BILL
                        if(DishesView.tOrderCart.get(l).getdishQuantity().equals("1")){
                            // Price and quantity are strings that are trimmed and parsed, and a
                            // non-numeric value throws NumberFormatException. For quantity "1" the
                            // price is added as is. Otherwise price times quantity is added, so
                            // price "120 " with quantity "3" adds 360.
                            String thisDishPrice = DishesView.tOrderCart.get(l).getdishPrice().trim();
                            Integer thisDishPriceInt = Integer.valueOf(thisDishPrice);
                            orderTotal = orderTotal + thisDishPriceInt;
                        } else {
                            String thisDishPrice = DishesView.tOrderCart.get(l).getdishPrice().trim();
                            Integer thisDishPriceInt = Integer.valueOf(thisDishPrice);
                            String thisDishqty = DishesView.tOrderCart.get(l).getdishQuantity().trim();
                            Integer thisDishqtyInt = Integer.valueOf(thisDishqty);
                            orderTotal = orderTotal + (thisDishPriceInt * thisDishqtyInt);
                        }

                    }

                    // Stored as a string; getSessions parses it back with Integer.valueOf to build
                    // the session total.
                    addtoDBorder.child("orderTotal").setValue(String.valueOf(orderTotal));

                    // Clears the shared static cart, so the menu screens also see it empty, and
                    // the adapter redraws to the placeholder row.
                    DishesView.tOrderCart.clear();
                    cartAdapter.notifyDataSetChanged();

                    // Reattaching the adapter before getSessions makes the history list redraw
                    // from scratch.
                    orderHistoryView.setAdapter(sessionListAdapter);
                    // The order writes above are queued locally before this read, so the reload
                    // includes the new order.
                    getSessions();
                    placeOrderButton.setVisibility(View.INVISIBLE);
                    placeOrderButton.setEnabled(false);

                    // After an order, the history is forced open so the user sees what was just
                    // placed.
                    if(!ordersVisible){
                        orderHistoryView.setVisibility(View.VISIBLE);
                        orderhistoryicon.setImageResource(R.drawable.upslide);
                        ordersVisible = true;
                    }


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Rebuilds the history list for the active session: one entry with every ordered dish line and
     * a summed estimated total. The list is cleared at once so stale rows vanish while the reads
     * are in flight.
     */
    public void getSessions(){
        orderTotal = 0;
        OrderSession.clear();
        sessionListAdapter.notifyDataSetChanged();

        // Reads the user's record at this restaurant once, only to find the activeSession id.
        db.child("user-orders").child(RestaurantList.useridAuth).child(res_ID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared again on arrival, in case other entries were added between the request
                // and this callback.
                OrderSession.clear();
                sessionListAdapter.notifyDataSetChanged();

                // With no activeSession the list stays empty, and the bill button keeps whatever
                // state it had.
                final String activeSession = (String) dataSnapshot.child("activeSession").getValue();

                if (activeSession != null){
                    // Reads every order of the session in one single-value read, then builds the
                    // entry from that snapshot.
                    db.child("ordering").child(res_ID).child("sessions").child(activeSession).child("orders").addListenerForSingleValueEvent(new ValueEventListener() {
                        public void onDataChange(DataSnapshot dataSnapshotitems) {
                            String total;
                            Integer totalInt;

                            List<String> sessionDishesc = new ArrayList<String>();
                            String date = "";
                            // date is overwritten for each order, so the entry shows the date of
                            // the last order read. Push keys sort by creation time, so that is
                            // normally the newest order.
                            for (DataSnapshot dOrder : dataSnapshotitems.getChildren()) {
                                date = (String) dOrder.child("date").getValue();

                                //CALCULATE TOTAL
                                total = (String) dOrder.child("orderTotal").getValue();
                                // Sums each order's stored total. For example, orders with "250"
                                // and "180" give 430, shown as "Estimated Total ₹430"; a missing
                                // or non-numeric orderTotal throws here.
                                totalInt = Integer.valueOf(total);
                                orderTotal = orderTotal+ totalInt;

                                for (DataSnapshot dDish : dOrder.child("items").getChildren()) {
                                    String dishName = (String) dDish.child("dishName").getValue();
                                    String quantity = (String) dDish.child("quantity").getValue();
                                    // Each dish becomes a line such as "Paneer x2", built from the
                                    // stored name and quantity strings.
                                    String plus = dishName + " x" + quantity;

                                    sessionDishesc.add(plus);
                                    // The bill button becomes usable only once at least one dish
                                    // line exists in the session.
                                    viewOrdersBtn.setVisibility(View.VISIBLE);
                                    viewOrdersBtn.setEnabled(true);

                                }
                            }

                            // Built after the loop, so the label covers all orders in the session;
                            // with no orders it reads "Estimated Total ₹0".
                            String orderTotalString = "Estimated Total ₹" + orderTotal;

                            // Reversing puts the dishes of the most recently read order first.
                            Collections.reverse(sessionDishesc);

                            // The session id is carried on the entry along with its date, dish
                            // lines and total label.
                            tOrderSession cat = new tOrderSession(date, sessionDishesc, orderTotalString, activeSession);
                            OrderSession.add(cat);
                            sessionListAdapter.notifyDataSetChanged();
                            // Reset so the next getSessions call starts its sum from zero.
                            orderTotal = 0;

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


    /**
     * Sends an order notification to the restaurant and vibrates. Only tableNumber "get" leads to
     * a notification, using the table stored on the session; any other value skips the
     * notification, but the vibration still happens.
     */
    public void sendNotification(final String tableNumber, final String activeSessionID){
        // The arguments are copied into fields that the nested callbacks read, instead of reading
        // the final parameters directly.
        tableNumberinit = tableNumber;
        activeSessionIDinit = activeSessionID;

        // The restaurant record is found under the selected city; its restaurantAuth value is the
        // account id the notification is filed under.
        db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final String resuid = (String) dataSnapshot.child("restaurantAuth").getValue();

                    if(tableNumberinit.equals("get")) {
                        // A second read fetches the session's table field, which is needed for the
                        // payload.
                        db.child("ordering").child(res_ID).child("sessions").child(activeSessionIDinit).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot1) {
                                String tablegot = (String) dataSnapshot1.child("table").getValue();

                                HashMap<String, String> notificationData = new HashMap<>();
                                notificationData.put("from", RestaurantList.useridAuth);
                                notificationData.put("to", resuid);
                                // If the session has no table field, tablegot is null and is
                                // stored as a null entry in the map.
                                notificationData.put("table", tablegot);
                                notificationData.put("type", "order");
                                notificationData.put("resID", res_ID);

                                String notificationKey = db.push().getKey();
                                // Stored at order-notifications/{restaurantAuth}/{push key}, with
                                // a fresh key per order, so repeated orders never overwrite each
                                // other.
                                notificationDB.child(resuid).child(notificationKey).setValue(notificationData);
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

        // The vibration fires as soon as the reads are started, not after the notification is
        // written. It lasts 250 ms, through VibrationEffect on API 26 and up and the older
        // vibrate(long) below that.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot( 250, VibrationEffect.DEFAULT_AMPLITUDE));
        }  else {
            v.vibrate(250);
        }

    }

    /**
     * Ends the active session and asks the restaurant for the bill. It reads the session id first,
     * deletes activeSession, then chains two reads (restaurantAuth, then the session's table)
     * before writing the notification. With no activeSession, nothing happens.
     */
    public void sendNotificationBill(){

        db.child("user-orders").child(RestaurantList.useridAuth).child(res_ID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("activeSession")){
                    // Captured before the delete, because the notification still needs the id
                    // after the user record loses it.
                    final String gactiveSessionID = (String) dataSnapshot.child("activeSession").getValue();

                    // This deletion triggers onChildRemoved in sessionEye, which finishes the
                    // activity while the reads below are still pending.
                    db.child("user-orders").child(RestaurantList.useridAuth).child(res_ID).child("activeSession").removeValue();

                    //ask restaurant for bill
                    db.child(RestaurantList.selectedCity).child("Restaurants").child(res_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Looked up the same way as in sendNotification, from the restaurant
                            // record under the selected city.
                            final String resuid = (String) dataSnapshot.child("restaurantAuth").getValue();

                            db.child("ordering").child(res_ID).child("sessions").child(gactiveSessionID).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot1) {
                                    String tablegot = (String) dataSnapshot1.child("table").getValue();

                                    HashMap<String, String> notificationData = new HashMap<>();
                                    notificationData.put("from", RestaurantList.useridAuth);
                                    notificationData.put("to", resuid);
                                    notificationData.put("table", tablegot);
                                    notificationData.put("type", "bill");
                                    notificationData.put("resID", res_ID);
                                    // Unlike the order notification, the bill notification also
                                    // carries the session id.
                                    notificationData.put("sessionID", gactiveSessionID);

                                    String notificationKey = db.push().getKey();
                                    // Written under
                                    // order-bill-notifications/{restaurantAuth}/{push key}.
                                    notificationDBbill.child(resuid).child(notificationKey).setValue(notificationData);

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
    }


    public void sessionEye(){
        // A child listener on the user's record at this restaurant, so it sees each of its direct
        // children, including activeSession.
        sessionListener = db.child("user-orders").child(RestaurantList.useridAuth).child(res_ID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Any removed child under user-orders/{uid}/{res_ID} closes this screen, whether
                // this device or another client deleted it. Added, changed and moved children are
                // ignored.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops later removals from calling finish on a screen that is already
        // gone.
        db.child("user-orders").child(RestaurantList.useridAuth).child(res_ID).removeEventListener(sessionListener);
    }

    /**
     * Marks the restaurant page as having no active session and needing a refresh, then closes
     * this screen. The flags are set before finish, so the restaurant page can read them when it
     * comes back.
     */
    public void refreshMenuDisableOrdering(){
        RestaurantPage.hasActiveSession = false;
        RestaurantPage.needRefresh = true;

        finish();


    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline, as does a network that is present but not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Adapter for the cart. Its view type is a layout resource id, and every row reads
     * DishesView.tOrderCart directly, with removals and quantity changes written back into that
     * list.
     */
    public class cartListAdapter extends RecyclerView.Adapter<cartListAdapter.CartListViewHolder> {

        public Context context;
        /**
         * Holds the list passed in, but the methods below read DishesView.tOrderCart; both are the
         * same object as constructed in onCreate.
         */
        ArrayList<tOrderCart> cartItems;

        //Create a constructor for the Adapter class
        public cartListAdapter(ArrayList<tOrderCart> cartItems, Context context) {
            super();
            this.cartItems = cartItems;
            this.context = context;
        }

        /**
         * Looks up the row views by id. For the placeholder layout these ids may not exist, which
         * is why binding skips that case.
         */
        public class CartListViewHolder extends RecyclerView.ViewHolder {
            TextView txtTitle;
            TextView txtSubTitle;

            ImageView   dishPhoto;
            TextView catName,quantityCounter, qtytitle, addons;


            public CartListViewHolder(View itemView) {
                super(itemView);
                this.txtTitle = itemView.findViewById(R.id.orderCartDishName);
                this.txtSubTitle = itemView.findViewById(R.id.orderCartDishPrice);
                this.dishPhoto = itemView.findViewById(R.id.orderCartDishPhoto);
                this.catName = itemView.findViewById(R.id.orderCartDishCat);
                this.quantityCounter = itemView.findViewById(R.id.quantityCounter);
                this.qtytitle = itemView.findViewById(R.id.qtytitle);
                this.addons = itemView.findViewById(R.id.orderCartDishaddons);



            }
        }

        @Override
        public int getItemViewType(int position) {
            int layout;
            // Besides choosing the layout, this sets the note's visibility every time a row's type
            // is queried, so the note hides as soon as the cart becomes empty.
            if(DishesView.tOrderCart.size() == 0){
                addNote.setVisibility(View.GONE);
                layout =  R.layout.empty_cart_row;
            } else {
                addNote.setVisibility(View.VISIBLE);
                layout = R.layout.cart_row;
            }
            return layout;
        }

        //The view type is the layout resource to inflate
        @Override
        public CartListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is used directly as the layout id to inflate, so no separate mapping
            // from type to layout is kept.
            View cartRowLayout = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new CartListViewHolder(cartRowLayout);

        }

        //Set the views in each item.
        @Override
        public void onBindViewHolder(CartListViewHolder holder, final int position) {

            // The placeholder row is left unbound; handlers and text are set only for real cart
            // lines.
            if(DishesView.tOrderCart.size() != 0) {
                // A long press asks before removing the line; the dialog cannot be dismissed by
                // tapping outside it.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        // set title
                        String titleNocart = "Remove " + DishesView.tOrderCart.get(position).getdishName() + "?";

                        alertDialogBuilder.setTitle(titleNocart);


                        // set dialog message
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removes by the position captured at bind time.
                                        // notifyDataSetChanged then rebinds every row, so each row
                                        // gets its current position again.
                                        DishesView.tOrderCart.remove(position);
                                        cartAdapter.notifyDataSetChanged();
                                        if(DishesView.tOrderCart.isEmpty()) {
                                            placeOrderButton.setVisibility(View.INVISIBLE);
                                            placeOrderButton.setEnabled(false);
                                        }


                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();

                        // Consumed, so the row's click doesn't open the quantity picker too.
                        return true;
                    }
                });


                // Tapping a row opens a quantity picker; the same dialog is built again below for
                // the counter itself.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {


                        // The picker is placed in a RelativeLayout so it can be centred
                        // horizontally inside the dialog.
                        RelativeLayout pickerLayout = new RelativeLayout(context);

                        final NumberPicker aNumberPicker = new NumberPicker(context);
                        // The range is 0 to 10, starting at the line's current quantity; a
                        // non-numeric stored quantity throws when parsed here.
                        aNumberPicker.setMaxValue(10);
                        aNumberPicker.setMinValue(0);
                        aNumberPicker.setValue(Integer.valueOf(DishesView.tOrderCart.get(position).getdishQuantity()));
                        // Blocking descendant focus keeps the picker's inner text field from
                        // taking focus, so values are chosen by scrolling, not typed.
                        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                        setDividerColor(aNumberPicker, Color.BLACK);


                        // A fixed 50 by 50 pixel size is set on the container, while the picker
                        // itself wraps its content and is centred.
                        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(50,50);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        pickerLayout.setLayoutParams(numPicerParams);

                        pickerLayout.addView(aNumberPicker,params);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        alertDialogBuilder.setTitle("Select Quantity");

                        alertDialogBuilder.setView(pickerLayout);

                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Choosing 0 removes the line, just like the long-press
                                        // removal. Any other value is stored as a string, so
                                        // picking 4 stores "4".
                                        if(aNumberPicker.getValue() == 0){

                                            DishesView.tOrderCart.remove(position);
                                            cartAdapter.notifyDataSetChanged();
                                        } else {
                                            DishesView.tOrderCart.get(position).setdishQuantity(String.valueOf(aNumberPicker.getValue()));
                                            cartAdapter.notifyDataSetChanged();

                                        }
                                        // Removing the last line hides and disables the order
                                        // button, as onCreate does for an empty cart.
                                        if(DishesView.tOrderCart.isEmpty()) {
                                            placeOrderButton.setVisibility(View.INVISIBLE);
                                            placeOrderButton.setEnabled(false);
                                        }


                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                });

                //SET TYPEFACE
                holder.txtTitle.setTypeface(RestaurantList.typeDemiBold);
                // Fonts are reapplied on each bind because holders are reused across lines.
                holder.txtSubTitle.setTypeface(RestaurantList.typeBook);
                holder.catName.setTypeface(RestaurantList.typeBook);
                holder.quantityCounter.setTypeface(RestaurantList.typeBook);
                holder.addons.setTypeface(RestaurantList.typeBook);


                //SET TEXT
                holder.txtTitle.setText(DishesView.tOrderCart.get(position).getdishName());
                // The price is shown per unit with the rupee sign; this row does not multiply it
                // by the quantity.
                holder.txtSubTitle.setText("₹" + DishesView.tOrderCart.get(position).getdishPrice());
                // Glide loads the dish image from its link, centre-cropped to fit the photo view.
                Glide.with(context).load(DishesView.tOrderCart.get(position).getdishPicLink()).apply(new RequestOptions().centerCrop()).into(holder.dishPhoto);
                holder.catName.setText("in " + DishesView.tOrderCart.get(position).getdishCatName());
                holder.qtytitle.setTypeface(RestaurantList.typeBook);
                holder.quantityCounter.setText(DishesView.tOrderCart.get(position).getdishQuantity());

                // The same quantity dialog, attached to the counter view, so tapping the number
                // behaves like tapping the row.
                holder.quantityCounter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {


                        RelativeLayout pickerLayout = new RelativeLayout(context);

                        final NumberPicker aNumberPicker = new NumberPicker(context);
                        aNumberPicker.setMaxValue(10);
                        aNumberPicker.setMinValue(0);
                        aNumberPicker.setValue(Integer.valueOf(DishesView.tOrderCart.get(position).getdishQuantity()));
                        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                        setDividerColor(aNumberPicker, Color.BLACK);


                        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(50,50);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        pickerLayout.setLayoutParams(numPicerParams);

                        pickerLayout.addView(aNumberPicker,params);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        alertDialogBuilder.setTitle("Select Quantity");

                        alertDialogBuilder.setView(pickerLayout);

                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(aNumberPicker.getValue() == 0){

                                            DishesView.tOrderCart.remove(position);
                                            cartAdapter.notifyDataSetChanged();
                                        } else {
                                            DishesView.tOrderCart.get(position).setdishQuantity(String.valueOf(aNumberPicker.getValue()));
                                            cartAdapter.notifyDataSetChanged();

                                        }
                                        if(DishesView.tOrderCart.isEmpty()) {
                                            placeOrderButton.setVisibility(View.INVISIBLE);
                                            placeOrderButton.setEnabled(false);
                                        }


                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                });

                // Cleared first because holders are reused. Each add-on is then appended after a
                // newline, so a line with two add-ons shows a leading blank line and then one
                // add-on per line.
                holder.addons.setText("");
                for(int i =0; i < DishesView.tOrderCart.get(position).getoptionsAddons().size();i++){
                    holder.addons.setText(holder.addons.getText() + "\n" +  DishesView.tOrderCart.get(position).getoptionsAddons().get(i));
                }



            }
        }

        //Return the size of your dataset (invoked by the layout manager); an empty cart shows one placeholder row
        @Override
        public int getItemCount() {
            // Matches getItemViewType: 0 cart lines means one placeholder row, otherwise one row
            // per line.
            if(DishesView.tOrderCart.size() == 0) {
                return 1;
            } else {
                return DishesView.tOrderCart.size();
            }

        }

        // Replaces the picker's private divider drawable through reflection
        private void setDividerColor(NumberPicker picker, int color) {

            // Scans NumberPicker's own declared fields for "mSelectionDivider". If no field has
            // that name, nothing changes. Reflection errors are printed and the picker keeps its
            // default divider.
            java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (java.lang.reflect.Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        ColorDrawable colorDrawable = new ColorDrawable(color);
                        pf.set(picker, colorDrawable);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops after the first matching field, since only one divider field is
                    // replaced.
                    break;
                }
            }
        }


    }




    /**
     * Adapter for the history list; each row shows a session's date, its dish lines and its total
     * label.
     */
    public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.SessionListViewHolder> {

        public Context context;
        /**
         * Stored from the constructor, but binding and counting read the activity's OrderSession
         * field, which is the same list as constructed in onCreate.
         */
        ArrayList<tOrderSession> SessionListModels;


        //Create a constructor for the Adapter class
        public SessionListAdapter(ArrayList<tOrderSession> SessionListModels, Context context) {
            super();
            this.SessionListModels = SessionListModels;
            this.context = context;


        }

        /**
         * The fonts are set once, when the holder is created, because every session row uses the
         * same styles.
         */
        public class SessionListViewHolder extends RecyclerView.ViewHolder {
            TextView sessionDateLabel;
            TextView sessionOrdersText;
            TextView sessionTotalLabel;
            FrameLayout sessionLine;
            Button liveLabel;

            public SessionListViewHolder(View itemView) {
                super(itemView);
                this.sessionDateLabel = itemView.findViewById(R.id.sessionDateLabel);
                this.sessionOrdersText = itemView.findViewById(R.id.sessionOrdersText);
                this.sessionTotalLabel = itemView.findViewById(R.id.sessionTotalLabel);
                this.sessionLine = itemView.findViewById(R.id.sessionline);
                this.liveLabel = itemView.findViewById(R.id.liveLabel);


                sessionDateLabel.setTypeface(RestaurantList.typeDemiBold);
                sessionOrdersText.setTypeface(RestaurantList.typeMedium);
                sessionTotalLabel.setTypeface(RestaurantList.typeDemiBold);




            }
        }

        @Override
        public SessionListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same session_row layout, so viewType is not used.
            View SessionListLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_row, parent, false);
            return new SessionListViewHolder(SessionListLayout);
        }

        //Set the views in each item.
        @Override
        public void onBindViewHolder(SessionListViewHolder holder, final int position) {


            // The date and the ready-made "Estimated Total" string come straight from the
            // tOrderSession built in getSessions.
            holder.sessionDateLabel.setText(OrderSession.get(position).getsessionDate());
            holder.sessionTotalLabel.setText(OrderSession.get(position).getsessionTotal());

            // Reset before appending, because a reused holder would otherwise keep the previous
            // session's lines.
            holder.sessionOrdersText.setText("");
            // Each dish line is appended with a trailing newline, in the order getSessions left
            // after reversing, so the newest order's dishes appear at the top.
            for(int i =0; i < OrderSession.get(position).getsessionDishLine().size();i++){
                holder.sessionOrdersText.append(OrderSession.get(position).getsessionDishLine().get(i) + "\n");
            }



        }

        //Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the shared OrderSession list, which getSessions clears and refills before
            // calling notifyDataSetChanged.
            return OrderSession.size();
        }
    }


}
