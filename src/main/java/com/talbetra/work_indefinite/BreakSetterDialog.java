/*
 * Lets the user pick a break length on a seek bar, or choose an open-ended pause, and reports the
 * choice to the host activity through OnAddDurationListener. The seek bar listener keeps
 * selectedMinutes and the label in step. Start sends selectedMinutes, the pause button sends 0 and
 * logs an analytics event, and Cancel sends nothing. The listener is taken from the host in
 * onAttach, which throws if the host does not implement it.
 */
package com.talbetra.work_indefinite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BreakSetterDialog extends DialogFragment {


    SeekBar breakSeekBar;
    BreakSetterDialog.OnAddDurationListener durationListener;
    TextView breakOutput;
    Button pauseButton;
    /**
     * Minutes sent on Start. It stays 5 until the seek bar first reports a change, even if the
     * bar's starting position maps to another value.
     */
    int selectedMinutes=5;


    public interface OnAddDurationListener {
        void onAddDuration(int minutes);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_break_setter,null);
        breakSeekBar=(SeekBar) dialogView.findViewById(R.id.break_ip);
        breakOutput=(TextView) dialogView.findViewById(R.id.break_op);
        breakSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // 1 to 10 minutes in steps of one, then steps of five
                if(progress<10) {
                    // Progress 0 gives 1 minute and progress 9 gives 10.
                    selectedMinutes=progress + 1;
                    breakOutput.setText(String.valueOf(selectedMinutes));
                }
                else {
                    // From progress 10 on, values are multiples of five. Progress 10 gives 5*3 =
                    // 15, 11 gives 20 and 12 gives 25, so 11 to 14 minutes cannot be picked.
                    selectedMinutes=5*(progress-7);
                    breakOutput.setText(String.valueOf(selectedMinutes));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The pause control is a button in the custom layout, not one of the dialog's own buttons.
        pauseButton=(Button) dialogView.findViewById(R.id.indefinite_pause_button);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle=new Bundle();
                bundle.putString("value","pressed");
                // Logs the indefinite_pause_selected event with value pressed to Firebase
                // Analytics before closing.
                FirebaseAnalytics.getInstance(BreakSetterDialog.this.getActivity()).logEvent("indefinite_pause_selected",bundle);
                BreakSetterDialog.this.dismiss();
                // Sends 0 in place of selectedMinutes to mark the pause choice. Here the callback
                // comes after dismiss, while Start calls it before dismissing.
                durationListener.onAddDuration(0);
            }
        });

        builder.setView(dialogView);

        builder.setTitle("Set Break Time :")
                .setPositiveButton("Start", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends the last value computed by the seek bar listener.
                        durationListener.onAddDuration(selectedMinutes);
                        BreakSetterDialog.this.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BreakSetterDialog.this.dismiss();

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setTitle("Set Break Time :");
        return dialog;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity as the listener so we can send events to it
            durationListener = (BreakSetterDialog.OnAddDurationListener) activity;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnAddDurationListener");
        }
    }
}
