/*
 * Edits one stored device configuration held by the DeviceManager singleton, then saves it back
 * there. Item objects are built from the current edit config, each with a numeric id. The adapter
 * draws each item in one of four sub-layouts and registers the resulting input widgets with
 * DeviceManager under that id. The save handler reads the widgets back by the same ids, checks
 * each field with a regex or a range, and builds a GateConfig. It normalizes that config and hands
 * it to replaceConfig. Back presses are passed to the activity that embeds this one.
 */
package com.jaltania.isg02;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditDeviceAdvancedActivity extends Activity {

    /**
     * Rows in display order; each element's getType() decides how the adapter draws it.
     */
    private List<Item> items = new ArrayList<Item>();
    private ListView listView;

    /**
     * The trailing numbers 0, 1, 2, 3 and 50 are the same ones the save handler passes to
     * getEditText and getRadio, so change them in both places together.
     */
    private void populateItems() {
        int pos = 1;
        items.add(new TextItem("GogoGate name",
                DeviceManager.getInstance().getEditConfig().name, "My Home",
                0));
        items.add(new PasswordItem ("Password", DeviceManager.getInstance()
                .getEditConfig().password, "12345678",
                1));
        items.add(new TextItem ("Port", String.valueOf(
                DeviceManager.getInstance().getEditConfig().port), "8001",
                2));
        // 16 = pulse mode, 32 = on/off switch mode
        switch(DeviceManager.getInstance().getEditConfig().mode) {
            case 16: pos = 3; break;
            case 32: pos = 2; break;
            default: pos = 1; break;
        }
        // Three option labels, the preselected position from the switch above, the text for the
        // info dialog, and id 3. The save handler reads the radios back under id 3.
        items.add(new RadioItem ("Mode", "GRG", "O/O", "PUL",
                pos, "GRG: The DEFAULT option for garage or gate operation." +
                System.getProperty("line.separator") +
                "O/O: This On/OFF switch Allows operation of light switches or sprinkler systems." +
                System.getProperty("line.separator") +
                "PUL: PULSE mode for control of devices such as electric blinds." +
                System.getProperty("line.separator") + System.getProperty("line.separator") +
                "Please consult your manual for more detailed information or an authorized installer",
                3));
        // With no stored remote value the field stays empty, so its hint shows. Otherwise the
        // domain suffix is appended, because the save check expects the full host name.
        if (DeviceManager.getInstance().getEditConfig().remote.toString().equals("")){
            items.add(new TextItem ("Remote Access", "", "youraddress.my-gogogate.com", 50));
        } else {
            String addres = DeviceManager.getInstance().getEditConfig().remote+".my-gogogate.com";
            items.add(new TextItem ("Remote Access", addres, "youraddress.my-gogogate.com", 50));
        }
    }

    private class SettingsAdapter extends ArrayAdapter<Item> {
        List<Item> items;

        public SettingsAdapter(List<Item> lmi){
            super(EditDeviceAdvancedActivity.this, R.layout.generalmenulayout, lmi);
            this.items = lmi;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if(view == null){
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.generalmenulayout, parent, false);
            }
            // Every row contains all four sub-layouts. Each case below shows one of them and hides
            // the other three.
            LinearLayout lt = (LinearLayout) view.findViewById(R.id.layoutText);
            LinearLayout lp = (LinearLayout) view.findViewById(R.id.layoutPass);
            LinearLayout lo = (LinearLayout) view.findViewById(R.id.layoutThreeOption);
            LinearLayout ln = (LinearLayout) view.findViewById(R.id.layoutNoti);
            final Item me = items.get(position);
            // The value of getType() picks both the sub-layout and the cast below, so each case
            // assumes that Item subclass.
            switch(me.getType()){
                case 1:
                    final TextItem tmi = (TextItem) me;
                    TextView textItemOfi1 = (TextView) lt.findViewById(R.id.gmtextofijo1);
                    textItemOfi1.setText(tmi.getLabel());
                    EditText textItemIn1 = (EditText) lt.findViewById(R.id.textoin);
                    textItemIn1.setHint(tmi.getHint());
                    if ((tmi.getValue()!="")) textItemIn1.setText(tmi.getValue());

                    // INVISIBLE hides the other sub-layouts but still reserves their space in the
                    // row.
                    lt.setVisibility(LinearLayout.VISIBLE);
                    lp.setVisibility( LinearLayout.INVISIBLE);
                    lo.setVisibility( LinearLayout.INVISIBLE);
                    ln.setVisibility( LinearLayout.INVISIBLE);
                    // Registers this field under the item id so the save handler can fetch it with
                    // getEditText(id). This runs again each time the row is drawn.
                    DeviceManager.getInstance().setEditText(textItemIn1, tmi.getId());
                    break;
                case 2:
                    final PasswordItem pmi = (PasswordItem) me;
                    TextView passItemOfi1 = (TextView) lp.findViewById(R.id.gmtextofijo2);
                    passItemOfi1.setText(pmi.getLabel());
                    EditText passItemIn1 = (EditText) lp.findViewById(R.id.textopass);
                    passItemIn1.setHint(pmi.getHint());
                    if ((pmi.getValue()!="")) passItemIn1.setText(pmi.getValue());

                    lt.setVisibility(LinearLayout.INVISIBLE);
                    lp.setVisibility( LinearLayout.VISIBLE);
                    lo.setVisibility( LinearLayout.INVISIBLE);
                    ln.setVisibility( LinearLayout.INVISIBLE);
                    DeviceManager.getInstance().setEditText(passItemIn1, pmi.getId());
                    break;
                case 3:
                    final RadioItem omi = (RadioItem) me;
                    TextView optionItemOfi = (TextView) lo.findViewById(R.id.textooptionfijo);
                    optionItemOfi.setText(omi.getLabel());
                    RadioButton radio1 = (RadioButton) lo.findViewById(R.id.radio0);
                    radio1.setText(omi.getOption(1));
                    if (omi.getSelectedOption() == 1) radio1.setChecked(true);
                    RadioButton radio2 = (RadioButton) lo.findViewById(R.id.radio1);
                    radio2.setText(omi.getOption(2));
                    if (omi.getSelectedOption() == 2) radio2.setChecked(true);
                    RadioButton radio3 = (RadioButton) lo.findViewById(R.id.radio2);
                    radio3.setText(omi.getOption(3));
                    if (omi.getSelectedOption() == 3) radio3.setChecked(true);
                    lt.setVisibility(LinearLayout.INVISIBLE);
                    lp.setVisibility(LinearLayout.INVISIBLE);
                    lo.setVisibility( LinearLayout.VISIBLE);
                    ln.setVisibility(LinearLayout.INVISIBLE);
                    ImageButton ib = (ImageButton) lo.findViewById(R.id.infobutton);
                    // The info button opens a dialog with the item's info text; its Ok button only
                    // closes it.
                    ib.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v) {
                            new AlertDialog.Builder(EditDeviceAdvancedActivity.this)
                                    .setTitle("INFO")
                                    .setMessage(omi.getInfoText())
                                    .setNeutralButton("Ok",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    }).show();
                        }
                    });
                    // The three radios are registered together under the item id and are read back
                    // by index 0 to 2 with getRadio.
                    DeviceManager.getInstance().setRadioGroup(radio1, radio2, radio3, omi.getId());
                    break;
                case 4:
                    final CheckItem cmi = (CheckItem) me;
                    TextView checkItemOfi1 = (TextView) ln.findViewById(R.id.gmtextofijo3);
                    CheckBox ck = (CheckBox) ln.findViewById(R.id.notificheck);
                    if (cmi.getValue() == 1) ck.setChecked(true);
                    checkItemOfi1.setText(cmi.getLabel());
                    lt.setVisibility(LinearLayout.INVISIBLE);
                    lp.setVisibility(LinearLayout.INVISIBLE);
                    lo.setVisibility(LinearLayout.INVISIBLE);
                    ln.setVisibility(LinearLayout.VISIBLE);
                    // The check box is registered without an id.
                    DeviceManager.getInstance().setCheckBox(ck);
                    break;


                default:
                    // For an unknown type, a toast is shown and the row keeps whatever visibility
                    // it already had.
                    Toast.makeText(EditDeviceAdvancedActivity.this, "Type error", Toast.LENGTH_SHORT).show();
            }

            return view;
        }
    }

    private void setupListAdapter() {
        final SettingsAdapter adapter = new SettingsAdapter(items);
        listView = (ListView) findViewById(R.id.EDAlistMenu1);
        listView.setAdapter(adapter);
        // Sizing needs the adapter set first. It calls getView with a null view for every row,
        // which inflates fresh rows and registers their widgets with DeviceManager as well.
        setListHeightToContent(listView);
    }

    private void setupSaveButton() {
        final Button sb = (Button) findViewById(R.id.EDAstartButton);
        sb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays true only if every check passes. Each check runs regardless of the others,
                // so several error dialogs can open from one tap.
                boolean quedat = true;

                //GoGoGate Name Check
                Pattern p = Pattern.compile("^[A-Z0-9a-z ]{1,8}$");
                Matcher m = p.matcher(DeviceManager.getInstance().getEditText(0).getText().toString());
                boolean valor = m.matches();
                if (valor == false){
                    new AlertDialog.Builder(EditDeviceAdvancedActivity.this)
                            .setTitle("Invalid GoGoGate Name")
                            .setMessage("Please use letters or numbers only (max 8 characters in lenght")
                            .setNeutralButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();
                    quedat = false;
                }

                //GoGoGate Pass Check
                Pattern pp = Pattern.compile("^[0-9]{1,8}$");
                Matcher mp = pp.matcher(DeviceManager.getInstance().getEditText(1).getText().toString());
                valor = mp.matches();
                if (valor == false){
                    new AlertDialog.Builder(EditDeviceAdvancedActivity.this)
                            .setTitle("Invalid Password")
                            .setMessage("Please,choose numbers only (max of 8 charcters)")
                            .setNeutralButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();
                    quedat = false;
                }

                //GoGoGate Port Check
                String po = DeviceManager.getInstance().getEditText(2).getText().toString();
                // The leading "0" makes empty input parse as 0 instead of throwing, and it leaves
                // numbers unchanged: "8001" becomes "08001", which parses to 8001.
                po = "0" + po;
                int port = 0;
                try {
                    port = Integer.valueOf(po);
                } catch (NumberFormatException e) {
                    // not a number: 0 fails the range check below
                }
                // Accepts 8000 through 65533; 0 from empty or non-numeric input is rejected here.
                if ((port < 8000) || (port >= 65534)){
                    new AlertDialog.Builder(EditDeviceAdvancedActivity.this)
                            .setTitle("Invalid Port")
                            .setMessage("Please,choose a valid port between 8000 and 65534")
                            .setNeutralButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();
                    quedat = false;
                }

                //GoGoGate Remote Check
                if (DeviceManager.getInstance().getEditText(50).getText().toString().length() != 0) {
                    // Requires exactly 10 letters, digits or spaces, then the literal domain
                    // suffix. A 9-character prefix fails.
                    p = Pattern.compile("^[0-9a-zA-Z ]{10}\\.my-gogogate\\.com$");
                    m = p.matcher(DeviceManager.getInstance().getEditText(50).getText().toString());
                    valor = m.matches();
                    if (valor == false) {
                        new AlertDialog.Builder(EditDeviceAdvancedActivity.this)
                                .setTitle("Invalid Remote Address")
                                .setMessage("Enter a url like 1234567890.my-gogogate.com")
                                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).show();
                        quedat = false;
                    }
                }


                // Reached only when all field checks passed.
                if (quedat == true){
                    // 48 = garage, 32 = on/off switch, 16 = pulse
                    int temp = 0;
                    if(DeviceManager.getInstance().getRadio(3,0).isChecked()){
                        temp = 48;
                    }
                    if(DeviceManager.getInstance().getRadio(3,1).isChecked()){
                        temp = 32;
                    }
                    if(DeviceManager.getInstance().getRadio(3,2).isChecked()){
                        temp = 16;
                    }

                    // The port text is parsed again without the "0" prefix. It passed the range
                    // check above, so it holds a number from 8000 to 65533.
                    GateConfig dc = new GateConfig(
                            DeviceManager.getInstance().getEditText(0).getText().toString(),
                            DeviceManager.getInstance().getEditText(1).getText().toString(),
                            Integer.valueOf(DeviceManager.getInstance().getEditText(2).getText().toString()).intValue(),
                            temp,
                            DeviceManager.getInstance().getEditText(50).getText().toString(),
                            0
                    );

                    // The config is normalized before replaceConfig sees it.
                    dc.normalize();
                    // A false result from replaceConfig is reported to the user as the name already
                    // being in use.
                    if (DeviceManager.getInstance().replaceConfig(dc)==false) {
                        new AlertDialog.Builder(EditDeviceAdvancedActivity.this)
                                .setTitle("Invalid Name")
                                .setMessage(DeviceManager.getInstance().getEditText(0).getText().toString() + " is already in use")
                                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(EditDeviceAdvancedActivity.this)
                                .setTitle("Info")
                                .setMessage("Saved")
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    onBackPressed();
                                    }
                                }).show();
                    }
                }
            }
        });
    }

    /**
     * Sets the list's height to the sum of its rows' natural heights plus the dividers, so every
     * row is laid out. For example, 5 rows of 100 px with a 1 px divider give 500 + 2 + 4 = 506.
     */
    public void setListHeightToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // UNSPECIFIED measure specs let each row report its natural height with no limit.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + 2 + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onBackPressed() {
        // The back press is handed to the activity that embeds this one, instead of closing this
        // screen directly.
        Activity parentActivity = this.getParent();
        parentActivity.onBackPressed();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before the save button and list are looked up by id.
        setContentView(R.layout.activity_edit_device_advanced);
        setupSaveButton();
        populateItems();
        // Runs after populateItems because the adapter and the height calculation both use the
        // filled items list.
        setupListAdapter();
    }
}
