/*
 * Handles a successful AWS sign-in by showing a toast with the provider's display name, when a
 * provider is given, and then returning to MainActivity.
 */
package com.LandaNo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobile.auth.core.DefaultSignInResultHandler;
import com.amazonaws.mobile.auth.core.IdentityProvider;

public class SignInHandler extends DefaultSignInResultHandler {

    private static final String LOG_TAG = SignInHandler.class.getSimpleName();

    @Override
    public void onSuccess(final Activity callerActivity, final IdentityProvider provider) {
        // With a null provider the toast is skipped but MainActivity still starts;
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
        // task.
        if (provider != null) {
            Log.d(LOG_TAG, String.format("User sign-in with %s provider succeeded", provider.getDisplayName()));
            Toast.makeText(callerActivity,
                    String.format(callerActivity.getString(R.string.sign_in_succeeded_message_format),
                            provider.getDisplayName()),
                    Toast.LENGTH_LONG).show();
        }
        // Load the main activity
        callerActivity.startActivity(new Intent(callerActivity, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public boolean onCancel(final Activity callerActivity) {
        return true;
    }
}
