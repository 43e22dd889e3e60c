/*
 * Confirmation dialog built from alertdialogconfir that fills client and tip text from the
 * fragment arguments and routes four image buttons to an IEventDialogServics listener. The alert
 * button disables itself when pressed, and a Timer re-enables it 20 seconds later by posting back
 * through a Handler. Callers must set arguments with Client and Tip before showing it.
 */
package com.ralvorio.library.DialogFragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvorio.library.Interface.IEventDialogServics;
import com.ralvorio.library.R;

import java.util.Timer;
import java.util.TimerTask;

public class AlertConfirServis extends DialogFragment {

    private IEventDialogServics iEventDialog;
    ImageButton BtnAlerta;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Bound to the thread that constructs the fragment, normally the main thread, so runnables
     * posted from the Timer can touch views.
     */
    final Handler handler = new Handler();

    public AlertConfirServis() {
    }

    public void setiEventDialog(IEventDialogServics iEventDialog) {
        this.iEventDialog = iEventDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = inflater.inflate(R.layout.alertdialogconfir,null);

        TextView TxtZonaNames = (TextView) v.findViewById(R.id.TxtZonaNames);
        // The zone name line of the layout is hidden in this dialog.
        TxtZonaNames.setVisibility(View.GONE);

        TextView TxtClient = (TextView) v.findViewById(R.id.TxtClients);
        TextView TxtTip = (TextView) v.findViewById(R.id.TxtTips);

        ImageButton BtnPositive = (ImageButton) v.findViewById(R.id.BtnPositive);
        BtnAlerta = (ImageButton) v.findViewById(R.id.BtnAlerta);
        ImageButton BtnMsg = (ImageButton) v.findViewById(R.id.BtnMsg);
        ImageButton BtnNav = (ImageButton) v.findViewById(R.id.BtnNav);

        BtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so the listener runs while the dialog is already
                // closing.
                dismiss();

                if(iEventDialog != null){
                    iEventDialog.PositiveButton(null);
                }
            }
        });

        BtnAlerta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(iEventDialog != null){
                    // Disabled before notifying, so repeated taps cannot fire AlerteButton again
                    // until the timer re-enables it. Without a listener, a press does nothing and
                    // the button stays enabled.
                    BtnAlerta.setEnabled(false);
                    startTimer();
                    iEventDialog.AlerteButton(null);
                }
            }
        });

        BtnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iEventDialog != null){
                    iEventDialog.MsgButton(null);
                }
            }
        });

        BtnNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iEventDialog != null){
                    iEventDialog.NavButton(null);
                }
            }
        });





        // getArguments() must not be null here, or onCreateDialog throws.
        TxtClient.setText(getArguments().getString("Client"));
        TxtTip.setText(getArguments().getString("Tip"));

        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Each call creates a new Timer and overwrites the reference, so stoptimertask can cancel only
     * the newest one.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //after 20000ms re-enable the alert button and stop the timer
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view change is posted to the
                // Handler's thread.
                handler.post(new Runnable() {
                    public void run() {
                        BtnAlerta.setEnabled(true);
                        // Cancelling after the first run means the 20000 ms period never repeats:
                        // the button is re-enabled once per press.
                        stoptimertask();
                    }
                });
            }
        }, 20000, 20000);
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
