/*
 * The registration screen. It reads the email, password and confirmation, checks the password
 * locally, then sends a User to ServerRequests in the background. The server's reply string
 * decides what follows: "Registered" stores the user through UserLocalStore, marks them logged in
 * and opens LoginActivity. Any other reply is shown in a dialog.
 */
package com.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.LandaNo.R;

public class RegisterActivity extends Activity {

    EditText etPassword, etEmail, etConfirmPW;
    Button bRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        etPassword = findViewById(R.id.etPassword);
        etEmail = findViewById(R.id.etEmailAddress);
        etConfirmPW = findViewById(R.id.etConfirmPassword);
        // bRegister is looked up by the bLogin id and not used further in this class.
        bRegister = findViewById(R.id.bLogin);
    }

    public void bRegister_OnClick(View view){
        final String password = etPassword.getText().toString();
        final String email = etEmail.getText().toString();
        boolean isPassChecklength = passwordCheckLength(password);
        // One bullet is appended per failed rule; with a 4-character password that matches its
        // confirmation, only the length bullet is added.
        String checkDetails = "Your password didnot pass check: \n";
        if(!isPassChecklength)
            checkDetails += "* The password should be at least 6 characters.";
        if(!passwordCheckConsistancy())
            checkDetails += "* The passwords should be same.";

        // Both checks run again, and the non-short-circuit & evaluates each. Example: "abc12"
        // typed twice fails on length (5 < 6), so the toast shows and both password fields are
        // emptied while the email stays.
        if(!(passwordCheckConsistancy() & passwordCheckLength(password))){
            Toast.makeText(this, checkDetails, Toast.LENGTH_LONG).show();
            etPassword.setText("");
            etConfirmPW.setText("");
            return;
        }
        final User newUser = new User(email, password);
        register(newUser);
    }

    /**
     * Counts the raw characters, spaces included, so six spaces pass.
     */
    private boolean passwordCheckLength(String password){
        if(password.length() >= 6) return true;
        return false;
    }

    /**
     * Reads both fields fresh instead of taking arguments, so it compares what is on screen at
     * call time, with an exact, case-sensitive match.
     */
    private boolean passwordCheckConsistancy(){
        String password = etPassword.getText().toString();
        String cPassword = etConfirmPW.getText().toString();
        if(password.equals(cPassword)) return true;
        else return false;
    }

    private void register(final User newUser){
        ServerRequests service = new ServerRequests(this);
        service.storeUserDataInBackground(newUser, new GetRegisterCallBack() {
            @Override
            public void done(String returnedUser) {
                // Any reply other than exactly "Registered", including an error message from the
                // server, goes to the dialog.
                if(returnedUser.equals("Registered")) logUserIn(newUser);
                else showErrorMessage(returnedUser);
            }
        });
    }

    /**
     * Saves the user locally and flags them logged in before opening LoginActivity; this screen is
     * not finished, so back returns to it.
     */
    private void logUserIn(User user){
        UserLocalStore service = new UserLocalStore(this);
        service.storeUserData(user);
        service.setUserLoggedIn(true);
        startActivity(new Intent(this, LoginActivity.class));
    }
    private void showErrorMessage(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
        dialogBuilder.setMessage(message);
        // A null listener makes Ok simply dismiss the dialog.
        dialogBuilder.setPositiveButton("Ok", null);
        dialogBuilder.show();
    }

}
