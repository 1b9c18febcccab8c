/*
 * Keeps a single user in the private userDetails preferences file: its email, its password and a
 * logged-in flag. Each write uses apply(), so it returns before the disk write ends.
 */
package com.Login;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the registered user and whether they are logged in, in SharedPreferences. */
public class UserLocalStore {
    public static final String SP_NAME = "userDetails";

    private final SharedPreferences userLocalDatabase;

    public UserLocalStore(Context context) {
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Both keys are fixed, so storing a user replaces any user stored before it.
     */
    public void storeUserData(User user) {
        userLocalDatabase.edit()
                .putString("email", user.email)
                .putString("password", user.password)
                .apply();
    }

    public void setUserLoggedIn(boolean loggedIn) {
        userLocalDatabase.edit().putBoolean("loggedIn", loggedIn).apply();
    }
}
