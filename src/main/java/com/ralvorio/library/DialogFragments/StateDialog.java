/*
 * State picker built from statedialogview, with five numbered image buttons and an optional play
 * and pause pair, each forwarding to an IEventDialogoSendFlag listener. While the dialog is
 * started, a Timer dismisses it after 10 seconds unless a button press cancels the timer first,
 * and onStop also cancels it. Timer callbacks run off the main thread, so the dismiss is posted
 * through a Handler.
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

import com.ralvorio.library.Interface.IEventDialogoSendFlag;
import com.ralvorio.library.R;

import java.util.Timer;
import java.util.TimerTask;

public class StateDialog extends DialogFragment {

    /**
     * Optional: when null, presses still stop the timer but report nothing.
     */
    private IEventDialogoSendFlag iEventDialog;
    private Timer timer;
    /**
     * Set by initializeTimerTask; startTimer schedules whatever this field holds.
     */
    private TimerTask timerTask;
    final Handler handler = new Handler();

    public void setiEventDialog(IEventDialogoSendFlag iEventDialog) {
        this.iEventDialog = iEventDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = inflater.inflate(R.layout.statedialogview,null);

        ImageButton BtnPlay = (ImageButton) v.findViewById(R.id.BtnPlays);
        ImageButton BtnPause = (ImageButton) v.findViewById(R.id.BtnPauses);

        ImageButton imageButton1 = (ImageButton) v.findViewById(R.id.imageButton1);
        ImageButton imageButton2 = (ImageButton) v.findViewById(R.id.imageButton2);
        ImageButton imageButton3 = (ImageButton) v.findViewById(R.id.imageButton3);
        ImageButton imageButton4 = (ImageButton) v.findViewById(R.id.imageButton4);
        ImageButton imageButton5 = (ImageButton) v.findViewById(R.id.imageButton5);

        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The buttons never dismiss the dialog themselves, so stopping the timer keeps it
                // open after a choice.
                stoptimertask();

                if(iEventDialog != null){
                    iEventDialog.ImagButton1(null);
                }

            }
        });

        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stoptimertask();
                if(iEventDialog != null){
                    iEventDialog.ImagButton2(null);
                }

            }
        });

        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stoptimertask();
                if(iEventDialog != null){
                    iEventDialog.ImagButton3(null);
                }

            }
        });

        imageButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stoptimertask();
                if(iEventDialog != null){
                    iEventDialog.ImagButton4(null);
                }

            }
        });

        imageButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stoptimertask();

                if(iEventDialog != null){
                    iEventDialog.ImagButton5(null);
                }

            }
        });

        // Play and pause are optional in the layout. If either is missing, neither gets a
        // listener.
        if (BtnPlay != null && BtnPause != null){

         BtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stoptimertask();
                if(iEventDialog != null){
                    // Play maps to PositiveButton and pause to NegativeButton.
                    iEventDialog.PositiveButton(null);
                }

            }
         });

         BtnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stoptimertask();

                if(iEventDialog != null){
                    iEventDialog.NegativeButton(null);
                }

            }
         });
        }
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the dialog becomes visible, so each time begins a fresh 10 second
        // countdown.
        startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the countdown while the dialog is hidden; the next onStart starts a new one.
        stoptimertask();
    }

    /**
     * Builds a new task on every call because a TimerTask can be scheduled only once, and reusing
     * the old one would throw IllegalStateException.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask(this);

        //schedule the timer, after the first 10000ms the TimerTask will run every 10000ms
        timer.schedule(timerTask, 10000, 10000);
    }

    /**
     * A second call finds timer null and does nothing. A cancelled Timer cannot be rescheduled,
     * which is why startTimer always creates a new one.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The task stops the timer before dismissing, so it cannot fire again on the next 10000 ms
     * period.
     */
    public void initializeTimerTask(final StateDialog d) {
        try {
            timerTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {

                            stoptimertask();
                            d.dismiss();
                        }
                    });
                }
            };
        }catch (Exception ef){

        }
    }



}
