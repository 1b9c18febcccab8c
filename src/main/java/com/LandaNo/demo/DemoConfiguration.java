package com.LandaNo.demo;

import android.app.Activity;

import com.LandaNo.R;
import com.LandaNo.ZonesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The features the navigation drawer offers after Home. */
public class DemoConfiguration {

    private static final List<DemoFeature> demoFeatures = new ArrayList<DemoFeature>();

    static {
        DemoFeature zones = new DemoFeature();
        zones.iconResId = android.R.drawable.ic_dialog_map;
        zones.titleResId = R.string.main_nav_menu_item_zones;
        zones.activityClass = ZonesActivity.class;
        demoFeatures.add(zones);
    }

    public static List<DemoFeature> getDemoFeatureList() {
        return Collections.unmodifiableList(demoFeatures);
    }

    public static class DemoFeature {
        public int iconResId;
        public int titleResId;
        /** The screen a tap on the feature opens; null for Home, which shows HomeDemoFragment. */
        public Class<? extends Activity> activityClass;
    }
}
