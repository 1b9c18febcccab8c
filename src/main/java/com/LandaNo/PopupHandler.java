/*
 * Shows a confirmation dialog and turns the user's answer into a named task that applyUserChoice
 * runs: the positive button runs the task passed to displayAlert, and the back key runs
 * TASK_DO_NOTHING. TASK_LOG_OUT signs out the current user of AppHelper's pool, opens
 * LoginActivity and finishes the calling activity, so it needs the activity given to the
 * one-argument constructor.
 */
package com.LandaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.Login.AppHelper;
import com.Login.LoginActivity;

public class PopupHandler {

    public static final String TASK_LOG_OUT = "Task log out";
    public static final String TASK_DO_NOTHING = "Do Nothing";

    private Activity callerActivity;

    public PopupHandler (Activity activity){
        callerActivity = activity;
    }

    /**
     * Leaves callerActivity null. The first displayAlert overload and TASK_LOG_OUT both use that
     * field, so an instance built this way depends on the Context overload.
     */
    public PopupHandler() {
        // Empty constructor
    }

    public void displayAlert(String title, String message, String positiveMsg, final String taskName) {
        // The Cancel button has a null listener, so it only dismisses the dialog and never calls
        // applyUserChoice.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(callerActivity,android.R.style.Theme_DeviceDefault_Dialog_Alert);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setNegativeButton("Cancel", null)
                .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("SSS Yes button clicked.");
                        applyUserChoice(taskName);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            applyUserChoice(TASK_DO_NOTHING);
                        }
                        return true;
                    }
                }).show();
    }


    /**
     * The switch on a String calls equals on taskName, so a null name throws NullPointerException;
     * any name that matches no case is only logged.
     */
    public void applyUserChoice (String taskName){
        System.out.println("SSS task name = " + taskName);
        switch (taskName) {
            case TASK_LOG_OUT:
                // Any exception from signing out or starting LoginActivity is printed and
                // swallowed, so the caller is never told the logout failed.
                try {
                    System.out.println("SSS EXIT LOGOUT ");
                    // Sign out the current user
                    AppHelper.getPool().getCurrentUser().signOut();

                    // Re-Launch Login Activity
                    Intent logoutIntent = new Intent(callerActivity, LoginActivity.class);
                    callerActivity.startActivity(logoutIntent);
                    // then finish this activity
                    callerActivity.finish();
                }catch (Exception e){
                    System.out.println("SSS log out error");
                    e.printStackTrace();
                }
                break;
            case TASK_DO_NOTHING:
                System.out.println("SSS Customer confirmed to do nothing.");
                break;
            default:
                Log.e("SSS", " SSS There is unknown task name entered. Please check display dialog/alert methods.");
        }
    }

    /**
     * Unlike the other overload, builds the dialog from the given context and has no Cancel
     * button. Choices still go through applyUserChoice, so TASK_LOG_OUT here still uses
     * callerActivity.
     */
    public void displayAlert(Context context, String title, String message, String positiveMsg, final String taskName) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Dialog_Alert);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("SSS Yes button clicked.");
                        applyUserChoice(taskName);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            applyUserChoice(TASK_DO_NOTHING);
                        }
                        return true;
                    }
                }).show();
    }
}
