/*
 * Builds a two-button AlertDialog whose message is the string set before it is shown, and whose
 * buttons pass the choice on to an IEventDialog. The message is read once, when the dialog is
 * created. The listener is looked up only when a button is pressed, so it can be set later.
 */
package com.ralvorio.library.DialogFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ralvorio.library.Interface.IEventDialog;

/**
 * Yes/no question. setValue gives the message; each button calls the listener, when one is set.
 */
public class AlertaDialog extends DialogFragment {

    private String value;
    /**
     * Null is allowed: each click checks for a listener first, so without one the buttons only
     * close the dialog.
     */
    private IEventDialog iEventDialog;

    public void setValue(String value) {
        this.value = value;
    }

    public void setiEventDialog(IEventDialog iEventDialog) {
        this.iEventDialog = iEventDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(value)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No Bundle is passed here, so a listener shared with DialogMessages must
                        // accept null args.
                        if (iEventDialog != null) iEventDialog.PositiveButton(null);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (iEventDialog != null) iEventDialog.NegativeButton(null);
                    }
                })
                .create();
    }
}
