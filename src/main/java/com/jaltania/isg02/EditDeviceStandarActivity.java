/*
 * Shows an edit form for the current device configuration and saves the edited values back through
 * the DeviceManager singleton. loadItems turns the edit config into row items. MenuAdapter draws
 * each row by showing one of four sub-layouts and registers the row's input widget with
 * DeviceManager under the item's id. The start button later reads those widgets back by the same
 * ids, checks them with regular expressions, and builds a GateConfig that DeviceManager is asked
 * to store in place of the old one. The list of items is filled once in onCreate and shared by
 * reference with the adapter.
 */
package com.jaltania.isg02;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EditDeviceStandarActivity extends Activity {

    /**
     * Rows in display order. This is the same list object the adapter receives in setupList, so
     * the adapter sees whatever loadItems added.
     */
    private List<Item> items = new ArrayList<>();
    private ListView listView;

    //DATA-SOURCE FOR LIST
    private void loadItems() {
        // The ids 0, 1 and 50 given here must match the ids the start button passes to
        // getEditText. Change both places together.
        items.add(new TextItem("GogoGate name", DeviceManager.getInstance().getEditConfig().name, "My Home",0));
        // The hint shows eight digits, which matches the digits-only, at most eight characters
        // rule the start button applies to id 1.
        items.add(new PasswordItem("Password",DeviceManager.getInstance().getEditConfig().password,"12345678",1));
        // An empty stored remote leaves the field blank, and blank passes validation. Otherwise
        // only the stored prefix is kept, and the domain suffix is appended here so the field
        // shows the full form that the start button's pattern requires.
        if (DeviceManager.getInstance().getEditConfig().remote.toString().equals("")) {
            items.add(new TextItem("Remote Access", "", "youraddress.my-gogogate.com",50));
        } else {
            String remoteAddress = DeviceManager.getInstance().getEditConfig().remote + ".my-gogogate.com";
            items.add(new TextItem("Remote Access", remoteAddress, "youraddress.my-gogogate.com",50));
        }

    }

    //ADAPTER, WRAP EACH ROW OF DATA INTO A VIEW
    private class MenuAdapter extends ArrayAdapter<Item> {
        /**
         * Holds the list passed in by setupList, which is the activity's items list under the same
         * name.
         */
        List<Item> items;

        public MenuAdapter(List<Item> menuItems) {
            super (EditDeviceStandarActivity.this, R.layout.generalmenulayout, menuItems);
            items = menuItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView can hand back a row it drew earlier for another position. The inflated
            // layout is reused instead of inflated again.
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.generalmenulayout, parent, false);
            }

            // getType selects the row kind and decides which Item subclass the row is cast to: 1
            // is a TextItem, 2 a PasswordItem, 3 a RadioItem and 4 a CheckItem.
            switch (items.get(position).getType()) {
                case 1: {
                    Log.v("test", "case 1");
                    LinearLayout layoutFij1 = (LinearLayout)view.findViewById(R.id.layoutText);
                    LinearLayout layoutFij2 = (LinearLayout)view.findViewById(R.id.layoutPass);
                    LinearLayout layoutFij3 = (LinearLayout)view.findViewById(R.id.layoutThreeOption);
                    LinearLayout layoutFij4 = (LinearLayout)view.findViewById(R.id.layoutNoti);
                    TextItem mytextItem = (TextItem) items.get(position);
                    TextView myColText = (TextView)layoutFij1.findViewById(R.id.gmtextofijo1);
                    myColText.setText(mytextItem.getLabel());
                    EditText colTextIn = (EditText)layoutFij1.findViewById(R.id.textoin);
                    colTextIn.setHint(mytextItem.getHint());
                    if (mytextItem.getValue() != "") {
                        colTextIn.setText(mytextItem.getValue());
                    }
                    // All four sub-layouts get their visibility set on every bind. A reused row
                    // can still have another kind's sub-layout visible from its previous position.
                    layoutFij1.setVisibility(View.VISIBLE);
                    layoutFij2.setVisibility(View.INVISIBLE);
                    layoutFij3.setVisibility(View.INVISIBLE);
                    layoutFij4.setVisibility(View.INVISIBLE);

                    // getEditText(id) in the start button returns whichever EditText was bound
                    // here for this id.
                    DeviceManager.getInstance().setEditText(colTextIn,mytextItem.getId());

                }
                break;

                case 2: {
                    Log.v("test", "case 2");
                    LinearLayout layoutFij10 = (LinearLayout)view.findViewById(R.id.layoutText);
                    LinearLayout layoutFij20 = (LinearLayout)view.findViewById(R.id.layoutPass);
                    LinearLayout layoutFij30 = (LinearLayout)view.findViewById(R.id.layoutThreeOption);
                    LinearLayout layoutFij40 = (LinearLayout)view.findViewById(R.id.layoutNoti);
                    PasswordItem mypassItem = (PasswordItem) items.get(position);
                    TextView myColText = (TextView)layoutFij20.findViewById(R.id.gmtextofijo2);
                    myColText.setText(mypassItem.getLabel());
                    EditText colTextIn = (EditText)layoutFij20.findViewById(R.id.textopass);
                    colTextIn.setHint(mypassItem.getHint());
                    if (mypassItem.getValue() != "") {
                        colTextIn.setText(mypassItem.getValue());
                    }

                    layoutFij10.setVisibility(View.INVISIBLE);
                    layoutFij20.setVisibility(View.VISIBLE);
                    layoutFij30.setVisibility(View.INVISIBLE);
                    layoutFij40.setVisibility(View.INVISIBLE);

                    // The password field is registered through the same setEditText channel as
                    // text rows, so the start button reads it with getEditText(1) just like the
                    // name field.
                    DeviceManager.getInstance().setEditText(colTextIn,mypassItem.getId());
                }
                break;

                case 3:
                {
                    Log.v("test", "case 3");
                    LinearLayout layoutFij100 = (LinearLayout)view.findViewById(R.id.layoutText);
                    LinearLayout layoutFij200 = (LinearLayout)view.findViewById(R.id.layoutPass);
                    LinearLayout layoutFij300 = (LinearLayout)view.findViewById(R.id.layoutThreeOption);
                    LinearLayout layoutFij400 = (LinearLayout)view.findViewById(R.id.layoutNoti);
                    // Option numbers 1 to 3 map to radio0, radio1 and radio2 in order. A selected
                    // option outside 1 to 3 checks none of them here.
                    RadioItem myoptionItem = (RadioItem) items.get(position);
                    TextView myColText = (TextView)layoutFij300.findViewById(R.id.textooptionfijo);
                    myColText.setText(myoptionItem.getLabel());

                    RadioButton radio0 = (RadioButton) layoutFij300.findViewById(R.id.radio0);
                    radio0.setText(myoptionItem.getOption(1));
                    if (myoptionItem.getSelectedOption() == 1) {
                        radio0.setChecked(true);
                    }

                    RadioButton radio1 = (RadioButton) layoutFij300.findViewById(R.id.radio1);
                    radio1.setText(myoptionItem.getOption(2));
                    if (myoptionItem.getSelectedOption() == 2) {
                        radio1.setChecked(true);
                    }

                    RadioButton radio2 = (RadioButton) layoutFij300.findViewById(R.id.radio2);
                    radio2.setText(myoptionItem.getOption(3));
                    if (myoptionItem.getSelectedOption() == 3) {
                        radio2.setChecked(true);
                    }

                    layoutFij100.setVisibility(View.INVISIBLE);
                    layoutFij200.setVisibility(View.INVISIBLE);
                    layoutFij300.setVisibility(View.VISIBLE);
                    layoutFij400.setVisibility(View.INVISIBLE);

                    // The three buttons are registered together under the item's id, so a reader
                    // gets the whole group rather than a single widget.
                    DeviceManager.getInstance().setRadioGroup(radio0,radio1,radio2,myoptionItem.getId());

                }
                break;

                case 4:
                {
                    Log.v("test", "case 4");
                    LinearLayout layoutFij1000 = (LinearLayout)view.findViewById(R.id.layoutText);
                    LinearLayout layoutFij2000 = (LinearLayout)view.findViewById(R.id.layoutPass);
                    LinearLayout layoutFij3000 = (LinearLayout)view.findViewById(R.id.layoutThreeOption);
                    LinearLayout layoutFij4000 = (LinearLayout)view.findViewById(R.id.layoutNoti);
                    // Only a value of exactly 1 sets the box checked. Other values leave the box
                    // as it came from the inflated view.
                    CheckItem mycheckItem = (CheckItem) items.get(position);
                    TextView myColText1 = (TextView)layoutFij4000.findViewById(R.id.gmtextofijo3);
                    CheckBox myChexBox = (CheckBox)layoutFij4000.findViewById(R.id.notificheck);
                    if (mycheckItem.getValue() == 1) {
                        myChexBox.setChecked(true);
                    }
                    myColText1.setText(mycheckItem.getLabel());

                    layoutFij1000.setVisibility(View.INVISIBLE);
                    layoutFij2000.setVisibility(View.INVISIBLE);
                    layoutFij3000.setVisibility(View.INVISIBLE);
                    layoutFij4000.setVisibility(View.VISIBLE);

                    // Unlike the other kinds, no item id is passed, so the check box is registered
                    // without a key.
                    DeviceManager.getInstance().setCheckBox(myChexBox);
                }
                break;

                // An unknown type shows a toast, and the row is returned without any sub-layout
                // being made visible or hidden.
                default : {
                    Toast.makeText(EditDeviceStandarActivity.this, "type error", Toast.LENGTH_SHORT).show();
                }
            }

            return view;
        }
    }


    /**
     * Builds the adapter over the shared items list and attaches it. loadItems must already have
     * run, or the list is empty and the height fit measures nothing.
     */
    private void setupList() {
        MenuAdapter adapt = new MenuAdapter(items);

        listView = (ListView)findViewById(R.id.EDSlistMenu1);
        listView.setAdapter(adapt);
        // Runs after setAdapter because fitListHeight reads the adapter back from the list.
        fitListHeight(listView);
    }

    private void setupStartButton() {
        Button button = (Button)findViewById(R.id.EDSstartButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks always run, even after an earlier one fails, so a single tap
                // can stack up to three error dialogs.
                Boolean gogoGateNameBol = false;
                Boolean passwordBol = false;
                Boolean remoteBol = false;
                // Accepts 1 to 8 ASCII letters, digits or spaces. For example, "My Home" (7
                // characters) passes, while "My Home 12" (10 characters) and an empty field fail.
                if (Pattern.matches("^[A-Z0-9a-z ]{1,8}$", DeviceManager.getInstance().getEditText(0).getText().toString())) {
                    gogoGateNameBol = true;
                } else {
                    new AlertDialog.Builder(EditDeviceStandarActivity.this)
                            .setTitle("Invalid GoGoGate Name")
                            .setMessage("Please use letters or numbers only (max 8 characters in lenght")
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                }

                // Accepts 1 to 8 decimal digits only. "12345678" passes; "1234a" and "123456789"
                // fail.
                if (Pattern.matches("^[0-9]{1,8}$", DeviceManager.getInstance().getEditText(1).getText().toString())) {
                    passwordBol = true;
                } else {
                    new AlertDialog.Builder(EditDeviceStandarActivity.this)
                            .setTitle("Invalid Password")
                            .setMessage("Please,choose numbers only (max of 8 charcters)")
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                }

                // The remote address is optional: an empty field skips the pattern and counts as
                // valid (see the else branch).
                if (DeviceManager.getInstance().getEditText(50).getText().toString().length() != 0) {
                    // Requires exactly 10 letters, digits or spaces followed by the fixed domain
                    // suffix. A 10-digit prefix passes; a 9-character prefix or a missing suffix
                    // fails.
                    if (Pattern.matches("^[0-9a-zA-Z ]{10}\\.my-gogogate\\.com$", DeviceManager.getInstance().getEditText(50).getText().toString())) {
                        remoteBol = true;
                    } else {
                        new AlertDialog.Builder(EditDeviceStandarActivity.this)
                                .setTitle("Invalid Remote Address")
                                .setMessage("Enter a url like 1234567890.my-gogogate.com")
                                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();
                    }
                } else {
                    remoteBol = true;
                }

                // Saving happens only when all three flags are set. Any failed check has already
                // shown its dialog and does nothing more.
                if ((gogoGateNameBol && passwordBol) && remoteBol) {
                    DeviceManager.getInstance().getEditText(50).getText().toString();
                    // The remote text is passed exactly as typed, including its domain suffix, or
                    // empty if the field was left blank.
                    GateConfig gate = new GateConfig(DeviceManager.getInstance().getEditText(0).getText().toString(),DeviceManager.getInstance().getEditText(1).getText().toString(),8001,48,DeviceManager.getInstance().getEditText(50).getText().toString(),0);
                    // normalize() runs before replaceConfig, so the config that gets saved is the
                    // normalized one.
                    gate.normalize();
                    // A false result from replaceConfig is reported to the user as the name already
                    // being in use.
                    if (!DeviceManager.getInstance().replaceConfig(gate)) {
                        new AlertDialog.Builder(EditDeviceStandarActivity.this)
                                .setTitle("Invalid Name")
                                .setMessage(DeviceManager.getInstance().getEditText(0).getText().toString() + " is already in use")
                                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else {

                        // The dialog is not cancelable, so the user must tap Ok. That tap leaves
                        // the screen through onBackPressed, which hands back handling to the
                        // parent activity.
                        new AlertDialog.Builder(EditDeviceStandarActivity.this)
                                .setTitle("Info")
                                .setMessage("Saved")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        onBackPressed();
                                    }
                                }).show();
                    }
                }

            }
        });
    }

    /**
     * Sets the list's height to the total height of all its rows, so the list takes its full
     * content height in the layout instead of scrolling inside itself.
     */
    public void fitListHeight(ListView list) {
        ListAdapter listAdapter = list.getAdapter();
        int allItemsHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh with a null convertView. This also runs MenuAdapter's
            // registration with DeviceManager for every row, before the ListView draws its own
            // rows.
            View item = listAdapter.getView(i, null, list);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            allItemsHeight += item.getMeasuredHeight();

        }

        ViewGroup.LayoutParams lParam = list.getLayoutParams();
        // Adds 2 pixels plus one divider between each pair of rows. For example, 3 rows of 120 px
        // with a 1 px divider give 360 + 2 + 1 × 2 = 364. With no rows, the divider term is
        // negative.
        lParam.height = allItemsHeight + 2 + list.getDividerHeight() *
                (listAdapter.getCount() - 1);
        list.setLayoutParams(lParam);
        list.requestLayout();
    }

    @Override
    public void onBackPressed() {
        // Back handling is delegated to the parent activity, so this screen expects to run
        // embedded inside another activity.
        this.getParent().onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device_standar);

        // The click listener only reads the registered widgets when tapped, so attaching it before
        // the list is built is fine. The list must be loaded before setupList.
        setupStartButton();
        loadItems();
        setupList();

    }


}
