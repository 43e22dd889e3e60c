/*
 * Builds a titled AlertDialog with one button, whose text comes from the fragment's arguments.
 */
package com.ralvorio.library.DialogFragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows the "Message" argument of an informative notification.
 */
public class AlertaNotification extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("NOTIFICACION")
                .setMessage(getArguments().getString("Message"))
                .setPositiveButton("OK", null)
                .create();
    }
}
