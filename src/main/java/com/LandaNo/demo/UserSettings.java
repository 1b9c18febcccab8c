/*
 * Keeps one process-wide instance that holds three colours: title text, title bar and background.
 * loadFromDataset copies them from the user_settings dataset into volatile fields. The getters
 * only return those fields, so they give the defaults until a load happens.
 */
package com.LandaNo.demo;

import android.content.Context;
import android.graphics.Color;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;

/**
 * The user's colour settings, kept in a Cognito Sync dataset. Reading works on the local copy of
 * the dataset, signed in or not; colours the dataset does not hold keep their defaults.
 */
public class UserSettings {

    private static final String USER_SETTINGS_DATASET_NAME = "user_settings";
    private static final String TITLE_TEXT_COLOR_KEY = "title_text_color";
    private static final String TITLE_BAR_COLOR_KEY = "title_bar_color";
    private static final String BACKGROUND_COLOR_KEY = "background_color";

    private static final int DEFAULT_TITLE_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_TITLE_BAR_COLOR = Color.parseColor("#1E88E5");
    private static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;

    private static UserSettings instance;

    private final CognitoSyncManager syncManager;
    /**
     * volatile so that a load on one thread is seen by the getters on another.
     */
    private volatile int titleTextColor = DEFAULT_TITLE_TEXT_COLOR;
    private volatile int titleBarColor = DEFAULT_TITLE_BAR_COLOR;
    private volatile int backgroundColor = DEFAULT_BACKGROUND_COLOR;

    private UserSettings(Context context) {
        final IdentityManager identityManager = IdentityManager.getDefaultIdentityManager();
        syncManager = new CognitoSyncManager(context, identityManager.getUnderlyingProvider(),
                identityManager.getConfiguration());
    }

    /**
     * synchronized so that concurrent first calls build only one instance. The application context
     * is kept instead of the caller's, so no screen stays referenced.
     */
    public static synchronized UserSettings getInstance(Context context) {
        if (instance == null) {
            instance = new UserSettings(context.getApplicationContext());
        }
        return instance;
    }

    public Dataset getDataset() {
        // Each call asks the sync manager for the dataset named user_settings, creating it if it
        // does not exist.
        return syncManager.openOrCreateDataset(USER_SETTINGS_DATASET_NAME);
    }

    /** Reads the colours from the local copy of the dataset. */
    public void loadFromDataset() {
        final Dataset dataset = getDataset();
        titleTextColor = color(dataset.get(TITLE_TEXT_COLOR_KEY), DEFAULT_TITLE_TEXT_COLOR);
        titleBarColor = color(dataset.get(TITLE_BAR_COLOR_KEY), DEFAULT_TITLE_BAR_COLOR);
        backgroundColor = color(dataset.get(BACKGROUND_COLOR_KEY), DEFAULT_BACKGROUND_COLOR);
    }

    private static int color(String value, int defaultColor) {
        // Values are stored as decimal colour integers, for example "-1" for opaque white. A value
        // that is not a number throws NumberFormatException out of loadFromDataset.
        return value == null ? defaultColor : Integer.parseInt(value);
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public int getBackgroudColor() {
        return backgroundColor;
    }
}
