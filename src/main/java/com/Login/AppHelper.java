package com.Login;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;

/**
 * The app's Cognito user pool (from res/raw/awsconfiguration.json) and the session of the
 * signed-in user, kept by the authentication handler when a session is got.
 */
public final class AppHelper {
    private static final String TAG = "AppHelper";

    private static CognitoUserPool userPool;
    private static String user;
    private static CognitoUserSession currSession;

    private static final AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            currSession = userSession;
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
            // No password is kept here: an expired session is renewed by signing in on LoginActivity.
            Log.e(TAG, "The session of " + user + " has expired; sign in again.");
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            Log.e(TAG, "Multi-factor sign-in is not offered for " + user);
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
            Log.e(TAG, "Sign-in challenge " + continuation.getChallengeName() + " is not offered for " + user);
        }

        @Override
        public void onFailure(Exception exception) {
            Log.e(TAG, "Getting the session of " + user + " failed", exception);
        }
    };

    /** Builds the user pool; FontsApplication calls it at start, getPool() needs it. */
    public static void init(Context context) {
        userPool = new CognitoUserPool(context, new AWSConfiguration(context));
    }

    public static CognitoUserPool getPool() {
        return userPool;
    }

    public static void setUser(String newUser) {
        user = newUser;
    }

    public static AuthenticationHandler getAuthenticationHandler() {
        return authenticationHandler;
    }

    public static String getAccessTokenString() {
        return session().getAccessToken().getJWTToken();
    }

    /** The "sub" claim (the user's unique id) of the kept session's ID token. */
    public static String getCognitoSub() {
        return CognitoJWTParser.getClaim(session().getIdToken().getJWTToken(), "sub");
    }

    /** The kept session; a user signed in on the AWS sign-in screen gets it from the pool's cache. */
    private static CognitoUserSession session() {
        if (currSession == null) {
            userPool.getCurrentUser().getSession(authenticationHandler);
        }
        return currSession;
    }
}
