package com.ralvorio.library.DialogFragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvorio.library.AsyncTasks.RecoverPwdAsync;
import com.ralvorio.library.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for an email and starts RecoverPwdAsync with it. setValue provides the Context used by the
 * task and the toast; a dialog recreated without it uses its activity.
 */
public class RecoverPwd extends DialogFragment{

    private String value;
    Context context;

    public void setValue(Context context) {
        this.context = context;
    }

    public RecoverPwd(){

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog the system recreated (after a rotation) had no setValue: it uses its activity.
        if (context == null) context = getActivity();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = inflater.inflate(R.layout.dialogarecoverpwd, null);

       final EditText TxtEmail = (EditText) v.findViewById(R.id.TxtEmail);
        Button BtnRecoverPwd = (Button) v.findViewById(R.id.BtnRecoverPwd);
        BtnRecoverPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    JSONObject mparams = new JSONObject();
                    // The text is sent as typed, so an empty field still starts a request.
                    mparams.put("email",TxtEmail.getText().toString());

                    new RecoverPwdAsync(context).execute(mparams);

                    // The toast appears as soon as the task starts, before any server reply, so it
                    // shows even if the request later fails.
                    Toast.makeText(context,"Te enviamos la contrase\u00f1a al email",Toast.LENGTH_SHORT).show();

                    dismiss();

                } catch (JSONException e) {

                }

            }
        });

        builder.setView(v);

        return builder.create();
    }

}
