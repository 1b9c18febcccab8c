package com.Login;

import android.content.Context;

import com.LandaNo.stubs.AndroidKeyStoreStandIn;
import com.amazonaws.internal.keyvaluestore.AWSKeyValueStore;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.auth.userpools.CognitoUserPoolsSignInProvider;

import java.util.Base64;

/**
 * Leaves the AWS SDK as a user-pool sign-in would: tokens (far-future exp) in the SDK's own cache
 * "CognitoIdentityProviderCache", the IdentityManager federated with the user-pool provider.
 */
public final class SignedInUser {
    public static final String NAME = "ann@example.com";
    public static final String SUB = "7d3c2b1a-1111-4222-8333-444455556666";

    public static void seed(Context context) {
        AndroidKeyStoreStandIn.install();
        String claims = "{\"sub\":\"" + SUB + "\",\"exp\":4102444800,\"iat\":1700000000,\"username\":\"" + NAME + "\"}";
        String prefix = "CognitoIdentityProvider." + AppHelper.getPool().getClientId() + ".";
        AWSKeyValueStore cache = new AWSKeyValueStore(context, "CognitoIdentityProviderCache", true);
        cache.put(prefix + "LastAuthUser", NAME);
        cache.put(prefix + NAME + ".idToken", jwt(claims));
        cache.put(prefix + NAME + ".accessToken", jwt(claims));
        cache.put(prefix + NAME + ".refreshToken", "refresh-token");
        IdentityManager identityManager = IdentityManager.getDefaultIdentityManager();
        CognitoUserPoolsSignInProvider provider = userPoolProvider(context);
        if (!provider.refreshUserSignInState()) throw new IllegalStateException("cached tokens not taken");
        // Puts the login into the credentials provider in the background (the credentials then fail offline).
        identityManager.federateWithProvider(provider);
        for (int i = 0; i < 100 && !identityManager.isUserSignedIn(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The SDK's user-pool sign-in provider: refreshUserSignInState() tells whether the pool holds a session. */
    public static CognitoUserPoolsSignInProvider userPoolProvider(Context context) {
        CognitoUserPoolsSignInProvider provider = new CognitoUserPoolsSignInProvider();
        provider.initialize(context, IdentityManager.getDefaultIdentityManager().getConfiguration());
        return provider;
    }

    private static String jwt(String payload) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\"}".getBytes()) + "." + base64.encodeToString(payload.getBytes()) + ".c2ln";
    }
}
