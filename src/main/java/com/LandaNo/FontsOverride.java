package com.LandaNo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (e.g. MONOSPACE) with a font from the assets, so
 * every view using that face shows the asset font.
 */
public final class FontsOverride {
    private static final String TAG = FontsOverride.class.getSimpleName();

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, regular);
        } catch (Exception e) {
            Log.e(TAG, "setDefaultFont: cannot set " + staticTypefaceFieldName + " to " + fontAssetName, e);
        }
    }
}
