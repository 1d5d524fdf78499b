/*
 * Keeps an activity and a message until show is called, then builds an AlertDialog whose positive
 * button has a null listener, so pressing it only dismisses the dialog.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.AlertDialog;

import com.AnimalFaceSelfieCamera.R;

/**
 * A message with an OK button that closes it.
 */
public class MessageDialog {
    private Activity activity;
    private String message;

    public MessageDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Each call builds and shows a new dialog, so calling it twice stacks two dialogs.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
