/*
 * Shows a short settings menu and, on a tap, replaces itself with the screen for that entry. The
 * list rows are filled from a list of MenuCard objects, and a second list holds the activity class
 * for each row. The position of the tapped row selects the class from that second list, so the two
 * lists must stay in the same order. The back button also replaces this screen, in this case with
 * MenuActivity.
 */
package com.jaltania.isg02;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChangeAppSettingsActivity extends Activity {

    /**
     * Each row's title and subtitle; index i pairs with index i of activityClasses.
     */
    private List<MenuCard> items = new ArrayList<MenuCard>();
    /**
     * Screen opened for each row; populateMenu adds to both lists together to keep the indexes
     * aligned.
     */
    private List<Class> activityClasses = new ArrayList<Class>();


    private class MenuItemAdapter extends ArrayAdapter<MenuCard> {
        List<MenuCard> items;

        public MenuItemAdapter(List<MenuCard> menuCards){
            super(ChangeAppSettingsActivity.this, R.layout.celllayout, menuCards);
            this.items = menuCards;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled row view is reused as is, and only its two text lines are overwritten.
            if(view == null){
                LayoutInflater cinflate =  getLayoutInflater();
                view = cinflate.inflate(R.layout.celllayout, parent, false);
            }

            MenuCard modelo = items.get(position);

            TextView text1 = (TextView) view.findViewById(R.id.textLine1);
            text1.setText(modelo.getTitle());

            TextView text2 = (TextView) view.findViewById(R.id.textLine2);
            text2.setText(modelo.getSubtitle());

            return view;
        }

    }

    private void setupListClicks() {
        final ListView listMenu =  (ListView) findViewById(R.id.CASlistMenu1);
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Calling finish() first takes this screen off the back stack, so leaving the
                // started screen does not come back here.
                finish();
                // The row position indexes the parallel class list; position 0 opens
                // MenuEditDevicesActivity.
                startActivity(new Intent(ChangeAppSettingsActivity.this,activityClasses.get(position)));
                // The new screen appears without animation while this one slides out downward.
                overridePendingTransition( R.anim.nothing, R.anim.slide_out_to_bottom );
            }
        });
    }


    private void populateMenu() {
        items.add(new MenuCard("Edit devices", "", getApplication().getResources().getDrawable(R.drawable.menu_config), null));
        activityClasses.add(MenuEditDevicesActivity.class);
        items.add(new MenuCard("Add another GoGogate", "", getApplication().getResources().getDrawable(R.drawable.menu_config), null));
        activityClasses.add(GAActivity.class);
    }


    private void setupAdapter() {
        final MenuItemAdapter adapter = new MenuItemAdapter(items);
        final ListView list =  (ListView) findViewById(R.id.CASlistMenu1);
        list.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back opens MenuActivity explicitly instead of just closing this screen.
        finish();
        startActivity(new Intent(this,MenuActivity.class));
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the helpers below look up the list by id.
        setContentView(R.layout.activity_change_app_settings);
        populateMenu();
        setupAdapter();
        setupListClicks();
    }
}
