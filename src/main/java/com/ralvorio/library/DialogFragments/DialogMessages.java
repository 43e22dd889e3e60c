/*
 * Builds a dialog around a single text field created in code. The positive button packs the
 * field's current text into a Bundle for the IEventDialog, and the negative button reports null.
 * Without a listener, both buttons only close the dialog.
 */
package com.ralvorio.library.DialogFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ralvorio.library.Interface.IEventDialog;

/**
 * Asks for a message to the passenger. Positive hands the typed text to the listener under
 * "Alert".
 */
public class DialogMessages extends DialogFragment {

    private IEventDialog iEventDialog;

    public void setiEventDialog(IEventDialog iEventDialog) {
        this.iEventDialog = iEventDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listeners can read it; a new, empty field is made each time the
        // dialog is created.
        final EditText TxtMessage = new EditText(getActivity());
        TxtMessage.setHint("MENSAJE");
        return new AlertDialog.Builder(getActivity())
                .setTitle("MENSAJE AL PASAJERO")
                .setView(TxtMessage)
                .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle args = new Bundle();
                        // Read at click time and sent even when empty, since nothing checks the
                        // text.
                        args.putString("Alert", TxtMessage.getText().toString());
                        if (iEventDialog != null) iEventDialog.PositiveButton(args);
                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (iEventDialog != null) iEventDialog.NegativeButton(null);
                    }
                })
                .create();
    }
}
