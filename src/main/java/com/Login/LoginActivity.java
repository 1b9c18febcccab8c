/*
 * Reads the email and password from the form and asks the user pool for that user's session in the
 * background. The pool either supplies a cached session directly or asks for credentials, which
 * the handler answers with the typed password. On success, the session goes to AppHelper's handler
 * and the screen is replaced by MainActivity. Multi-factor, challenge and failure outcomes only
 * show a dialog, so the user stays on this screen.
 */
package com.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.LandaNo.MainActivity;
import com.LandaNo.R;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

/** Signs a user in to the Cognito user pool with email and password, then opens MainActivity. */
public class LoginActivity extends Activity {

    /**
     * Bound in onCreate and read on each sign-in tap.
     */
    EditText etEmail, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etEmail = findViewById(R.id.etLoginEmail);
        etPassword = findViewById(R.id.etLoginPassword);
    }

    public void bSignIn_OnClick(View view) {
        final String email = etEmail.getText().toString();
        final String password = etPassword.getText().toString();
        // Set first so that AppHelper's log lines name this user.
        AppHelper.setUser(email);
        AppHelper.getPool().getUser(email).getSessionInBackground(new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                // AppHelper keeps the session for the token and sub getters.
                AppHelper.getAuthenticationHandler().onSuccess(userSession, newDevice);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes the sign-in screen from the back stack.
                finish();
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
                // userId comes from the pool, and password is the one read when the button was
                // tapped. The third argument holds validation data and is passed as null.
                continuation.setAuthenticationDetails(new AuthenticationDetails(userId, password, null));
                continuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                // The continuation is never continued, so the sign-in stops here.
                showMessage("This account needs multi-factor sign-in, which this screen does not offer.");
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
                showMessage("This account needs the sign-in step " + continuation.getChallengeName()
                        + ", which this screen does not offer.");
            }

            @Override
            public void onFailure(Exception exception) {
                showMessage("Sign-in failed: " + exception.getLocalizedMessage());
            }
        });
    }

    private void showMessage(String message) {
        // The Ok button has no action of its own; it only closes the dialog.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok", null).show();
    }
}
