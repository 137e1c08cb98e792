/*
 * Runs a bottom sheet that names a restaurant and lets the diner start table ordering by entering
 * a PIN and table number. The button in onCreateView opens the dialog built by getPIN. Its Confirm
 * handler checks the network through the host DishesView and validates both fields. It then reads
 * the restaurant's stored order PIN from Firebase Realtime Database and, if the PIN matches, looks
 * for an active session on the same table. Only when none is found does it write a new session,
 * point the user's orders at it, reset the menu and cart, and close the sheet. The fields pin,
 * tableNo and tableInUse carry values from the click into these asynchronous callbacks.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Must be created with an arguments Bundle holding "res_ID" and "resName", and hosted by
 * DishesView. getPIN casts getActivity() to that class.
 */
public class WaiterInput extends BottomSheetDialogFragment {

    /**
     * Taken from the inflated view. getPIN uses it to reach the InputMethodManager.
     */
    private Context context;
    View v;
    /**
     * Root database reference. Every path used below is built from it with child().
     */
    DatabaseReference db;
    /**
     * pin and tableNo are set on each Confirm and read later inside the listeners. resID keys
     * every path under "ordering".
     */
    String resID, resName, pin, tableNo;
    TextView title, notice, noticeres;
    Button enableBtn;
    /**
     * Reset to false on each Confirm, before the active-session scan. That scan sets it to true
     * when any active session has the same table.
     */
    Boolean tableInUse= false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view to its own
        // window.
        v = inflater.inflate(R.layout.activity_waiter_input, container, false);
        context = v.getContext();

        title = v.findViewById(R.id.noticetitle);
        notice = v.findViewById(R.id.noticemessage);
        noticeres = v.findViewById(R.id.noticeres);
        enableBtn = v.findViewById(R.id.enablebtn);
        enableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getPIN();
            }
        });

        db = FirebaseDatabase.getInstance().getReference();

        // These typefaces are static fields of RestaurantList. They must already be loaded when
        // this sheet is shown.
        title.setTypeface(RestaurantList.typeLight);
        notice.setTypeface(RestaurantList.typeLight);
        noticeres.setTypeface(RestaurantList.typeDemiBold);
        enableBtn.setTypeface(RestaurantList.typeRoman);
        // A missing Bundle makes getArguments() return null, and the next line would then throw.
        Bundle mArgs = getArguments();
        resID = mArgs.getString("res_ID");
        resName = mArgs.getString("resName");

        title.setText("You can directly order from your table at");
        noticeres.setText(resName);

        ShimmerFrameLayout shimmer = v.findViewById(R.id.shimmer_view_container);
        shimmer.startShimmer();
        return v;
    }

    /**
     * Builds the PIN and table dialog in code, with two EditTexts stacked in a vertical
     * LinearLayout.
     */
    public void getPIN() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        final AlertDialog dialog;

        final EditText input = new EditText(getContext());
        final EditText input2 = new EditText(getContext());

        input.setBackground(null);
        input2.setBackground(null);

        // Disable copy/paste menus on both fields
        input.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here stops the selection action mode from starting, so no cut,
                // copy or paste toolbar appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        input2.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // Overrides the null background set above, so both fields end up on plain white.
        input.setBackgroundColor(Color.WHITE);
        input2.setBackgroundColor(Color.WHITE);
        LinearLayout layout = new LinearLayout(v.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linParams.setMargins(350, 0, 350, 60);

        alert.setMessage("Please enter the 4-digit PIN\nand table number\n");
        input.setHint("PIN");

        // LengthFilter only caps input at 4 characters. The exact length of 4 is checked on
        // Confirm.
        int maxLength = 4;
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        input.setGravity(Gravity.CENTER);
        // Opens a numeric keypad and masks the digits as they are typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.requestFocus();
        input2.setHint("Table No.");

        int maxLength2=4;
        input2.setFilters(new InputFilter[]
                {
                        new InputFilter.LengthFilter(maxLength2)
                });

        // Rejects any whitespace typed into the table number
        InputFilter filter = new InputFilter() {

            // Returning "" drops the whole inserted chunk if any character in it is whitespace,
            // while null accepts it unchanged. For example, pasting "1 2" inserts nothing, and
            // typing "12" is kept.
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // setFilters replaces the whole earlier array, so this pair is what takes effect. The
        // whitespace check runs first, then the 4-character cap.
        input2.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(maxLength2) });

        input2.setGravity(Gravity.CENTER);
        // A text keyboard whose letters stay visible, so table labels may mix letters and digits.
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The layout is the same object that receives the two fields next, so adding them after
        // setView still shows them.
        alert.setView(layout);
        layout.addView(input);
        layout.addView(input2);

        alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int whichButton) {
                // Kept for the callbacks below, which may run after the sheet is gone.
                final DishesView dishesView = (DishesView) getActivity();
                // Any other host activity would make the cast above throw ClassCastException. With
                // no network, nothing is read or written, and only a toast is shown.
                if (dishesView.isNetworkAvailable()) {
                    tableInUse= false;
                    pin = input.getText().toString().trim();
                    tableNo = input2.getText().toString().trim();
                    // Strips every whitespace character, not just the ends. For example, " 1 2 "
                    // becomes "12".
                    tableNo=tableNo.replaceAll("\\s","");

                    if (!pin.isEmpty() && !tableNo.isEmpty()) {
                        // Both fields are non-empty here. The PIN must be exactly 4 characters and
                        // the table 1 to 4, so a PIN of "123" falls to the error toast.
                        if (pin.length() == 4 && tableNo.length() >= 1 && tableNo.length() <= 4) {

                            // The read is asynchronous. The keyboard hiding and dialog.cancel()
                            // below run at once, before onDataChange arrives.
                            db.child("ordering").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    String orderPin = (String) dataSnapshot.child("order-pin").getValue();
                                    // When no order-pin is stored, or it is empty, this branch
                                    // ends with no message and no session.
                                    if (orderPin != null && !orderPin.equals("")) {
                                        if (pin.equals(orderPin)) {

                                            // Single read of only those session children whose
                                            // "status" equals "active".
                                            db.child("ordering").child(resID).child("sessions").orderByChild("status").equalTo("active").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot activeSessions) {

                                                    // Exact string comparison, so tables "05" and "5"
                                                    // count as different. The loop does not stop at the
                                                    // first match.
                                                    for (DataSnapshot snapshot : activeSessions.getChildren()) {
                                                        String sessionTable = (String) snapshot.child("table").getValue();

                                                        if (sessionTable.equals(tableNo)) {
                                                            tableInUse = true;
                                                        }
                                                    }
                                                    if (tableInUse == false) {

                                                        // push().getKey() makes a unique, time-ordered key
                                                        // on the client without writing anything. The key
                                                        // serves as both the session node name and its
                                                        // sessionID value.
                                                        String sessionIDnew = db.push().getKey();

                                                        // Day, short month name and four-digit year,
                                                        // formatted in the device's default locale.
                                                        String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());
                                                        // Each setValue below is a separate write, so the
                                                        // session node is filled field by field.
                                                        DatabaseReference addtoDB = db.child("ordering").child(resID).child("sessions").child(sessionIDnew);
                                                        addtoDB.child("uid").setValue(RestaurantList.useridAuth);
                                                        addtoDB.child("table").setValue(tableNo);
                                                        addtoDB.child("status").setValue("active");
                                                        addtoDB.child("sessionDate").setValue(date);
                                                        addtoDB.child("sessionID").setValue(sessionIDnew);
                                                        // Under user-orders/<uid>/<resID>, activeSession
                                                        // points to the new session, and sessions keeps an
                                                        // entry keyed by the same ID.
                                                        DatabaseReference addtouserorders = db.child("user-orders").child(RestaurantList.useridAuth).child(resID);
                                                        addtouserorders.child("activeSession").setValue(sessionIDnew);
                                                        addtouserorders.child("sessions").child(sessionIDnew).child("sessionIDvalue").setValue(sessionIDnew);

                                                        // Reloads the menu for ordering and empties the
                                                        // shared static cart, so items picked before the
                                                        // session started are not carried into it.
                                                        dishesView.refreshMenu();
                                                        DishesView.tOrderCart.clear();
                                                        // The callback can arrive after the sheet has
                                                        // closed, so dismiss runs only while the fragment is
                                                        // still attached.
                                                        if (isAdded()) {
                                                            dismiss();
                                                        }
                                                    } else {
                                                        Toast.makeText(v.getContext(), "Table " + tableNo + " is already in use", Toast.LENGTH_LONG).show();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    Toast.makeText(v.getContext(), "Could not start ordering. Please try again.", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        } else {

                                            Toast.makeText(v.getContext(), "Incorrect PIN. Please try again.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Toast.makeText(v.getContext(), "Could not start ordering. Please try again.", Toast.LENGTH_LONG).show();
                                }
                            });
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(input2.getWindowToken(), 0);
                            // Here dialog is the handler's DialogInterface parameter, which
                            // shadows the outer local of the same name.
                            dialog.cancel();
                        } else {

                            // Same keyboard cleanup as the success path, followed by the
                            // validation message.
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(input2.getWindowToken(), 0);
                            dialog.cancel();
                            Toast.makeText(v.getContext(), "You cannot order without the 4-digit PIN and table number", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(input2.getWindowToken(), 0);
                        dialog.cancel();
                        Toast.makeText(v.getContext(), "You cannot order without the 4-digit PIN and table number", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // AlertDialog closes itself after a button click, so the PIN dialog is gone
                    // even in this branch.
                    Toast.makeText(v.getContext(),"You're not connected to the internet",Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // Hides the keyboard for both fields, since it was forced open when the dialog was
                // shown.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(input2.getWindowToken(), 0);
                dialog.cancel();
            }
        });

        dialog = alert.show();
        // Asks for the keyboard to show with the window, and the forced toggle below opens it.
        // This way the PIN field, which requested focus earlier, can be typed into at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }
}
