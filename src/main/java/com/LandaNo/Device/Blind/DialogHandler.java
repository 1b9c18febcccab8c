/*
 * Builds AlertDialogs on the blind screen and routes their buttons back to it. displayAlert and
 * displayDialog both build on taskDialog, whose positive button passes its task string to runTask.
 * The alert cannot be cancelled, so only that button closes it, while displayDialog adds a Cancel
 * button that does nothing else. displayDialogGoogleAssist calls the screen's enable or disable
 * method directly.
 */
package com.LandaNo.Device.Blind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * The blind screen's dialogs. A button's task names what it does: "GO BACK" returns to the device
 * list, "Enable Alexa" enables Alexa, "DO NOTHING" only closes the dialog.
 */
public class DialogHandler {
    private static final String TAG = "DialogHandler";
    /**
     * The blind screen is both the context for every dialog and the target of every action.
     */
    private final BlindActivity blindActivity;

    public DialogHandler(BlindActivity blindActivity) {
        this.blindActivity = blindActivity;
    }

    public void displayConfirmation(String title, String msg) {
        // OK has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(blindActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    /** An alert that only its button closes. */
    public void displayAlert(String title, String msg, String positive, String task) {
        taskDialog(title, msg, positive, task).setCancelable(false).show();
    }

    public void displayDialog(String title, String msg, String positive, String task) {
        // Cancel has a null listener, so it closes the dialog without running the task.
        taskDialog(title, msg, positive, task).setNegativeButton("Cancel", null).show();
    }

    /** A dialog whose positive button runs the task. */
    private AlertDialog.Builder taskDialog(String title, String msg, String positive, final String task) {
        return new AlertDialog.Builder(blindActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runTask(task);
                    }
                });
    }

    public void displayDialogGoogleAssist(String enableLabel, String disableLabel) {
        new AlertDialog.Builder(blindActivity)
                .setTitle("Google Assistant")
                .setMessage("Control this device with Google Assistant?")
                .setPositiveButton(enableLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blindActivity.enableGoogleAssist();
                    }
                })
                .setNegativeButton(disableLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blindActivity.disableGoogleAssist();
                    }
                })
                .setNeutralButton("Cancel", null)
                .show();
    }

    private void runTask(String task) {
        // Tasks must match exactly, including case. Unknown strings are only logged, and a null
        // task throws NullPointerException at click time.
        switch (task) {
            case "GO BACK":
                blindActivity.go_back_device_list();
                break;
            case "Enable Alexa":
                blindActivity.enableAlexa();
                break;
            case "DO NOTHING":
                Log.d(TAG, "runTask: dialog closed");
                break;
            default:
                Log.e(TAG, "runTask: unknown task " + task);
        }
    }
}
