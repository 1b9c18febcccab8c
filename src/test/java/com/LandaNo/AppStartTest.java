/*
 * Launches MainActivity through Robolectric's setup(), which runs create, start and resume. It
 * then checks the toolbar, the two-entry navigation drawer and the state of the sign-in buttons
 * with no user signed in.
 */
package com.LandaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starting the app shows MainActivity with its toolbar, the drawer and, signed out, sign-in. */
    @Test
    public void startShowsMainScreenSignedOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        assertTrue(toolbar.isShown());

        // The first drawer row must contain the home label, while the second only has to show some
        // text.
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.nav_drawer_items)).getAdapter();
        assertEquals(2, drawer.getCount());
        assertTrue(textOf(drawer.getView(0, null, null)).contains(activity.getString(R.string.main_nav_menu_item_home)));
        assertTrue(textOf(drawer.getView(1, null, null)).length() > 0);

        // Signed out, sign-in is VISIBLE and sign-out is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_signin).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_signout).getVisibility());
    }

    /**
     * Collects the text of a view tree depth-first. A TextView gives its own text, a ViewGroup
     * gives its children's text joined in order, and any other view gives an empty string.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(textOf(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
