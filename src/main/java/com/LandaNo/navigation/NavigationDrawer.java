/*
 * Builds the drawer's list from DemoFeature items, which start empty and are added with
 * addDemoFeatureToMenu, and wires the toolbar toggle. Tapping an item with no activity class puts
 * HomeDemoFragment in the fragment container; any other item starts its activity. Either way the
 * drawer then closes. The containing activity must have a support action bar for showHome to set
 * the title.
 */
package com.LandaNo.navigation;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.LandaNo.R;
import com.LandaNo.demo.DemoConfiguration.DemoFeature;
import com.LandaNo.demo.HomeDemoFragment;

/**
 * The main screen's drawer: lists the features (icon and title); a tap shows Home in the
 * container or opens the feature's screen.
 */
public class NavigationDrawer {

    private final AppCompatActivity containingActivity;
    private final DrawerLayout drawerLayout;
    /**
     * The id of the view in the containing activity that showHome fills.
     */
    private final int fragmentContainerId;
    private final ArrayAdapter<DemoFeature> adapter;

    public NavigationDrawer(final AppCompatActivity activity, final Toolbar toolbar, final DrawerLayout layout,
                            final ListView drawerItemsContainer, final int fragmentContainerId) {
        this.containingActivity = activity;
        this.drawerLayout = layout;
        this.fragmentContainerId = fragmentContainerId;

        // A row layout is given, but getView is overridden, so the adapter's default text binding
        // is not used. Each row shows the feature's icon and title resources instead.
        adapter = new ArrayAdapter<DemoFeature>(activity, R.layout.nav_drawer_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the row the list passes back and inflates a new one only when there is
                // none.
                View view = convertView != null ? convertView
                        : activity.getLayoutInflater().inflate(R.layout.nav_drawer_item, parent, false);
                final DemoFeature item = getItem(position);
                ((ImageView) view.findViewById(R.id.drawer_item_icon)).setImageResource(item.iconResId);
                ((TextView) view.findViewById(R.id.drawer_item_text)).setText(item.titleResId);
                return view;
            }
        };
        drawerItemsContainer.setAdapter(adapter);
        drawerItemsContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DemoFeature item = adapter.getItem(position);
                // A null activity class marks the Home item.
                if (item.activityClass == null) {
                    showHome();
                } else {
                    containingActivity.startActivity(new Intent(containingActivity, item.activityClass));
                }
                // Runs after both branches, so the drawer closes whether Home or another screen
                // was chosen.
                closeDrawer();
            }
        });

        // The toolbar's drawer button opens and closes the drawer.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.nav_drawer_open, R.string.nav_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar button match whether the drawer is currently open or closed.
        drawerToggle.syncState();
    }

    public void addDemoFeatureToMenu(DemoFeature demoFeature) {
        // Appends to the end, so features appear in the order they are added.
        adapter.add(demoFeature);
    }

    /** Shows HomeDemoFragment in the container, tagged with its class name, and the app name as title. */
    public void showHome() {
        // commit is asynchronous, so the fragment appears after the current main-thread work
        // finishes.
        containingActivity.getSupportFragmentManager().beginTransaction()
                .replace(fragmentContainerId, new HomeDemoFragment(), HomeDemoFragment.class.getSimpleName())
                .commit();
        containingActivity.getSupportActionBar().setTitle(R.string.app_name);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    public boolean isDrawerOpen() {
        // Only the drawer on the start edge is checked.
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }
}
