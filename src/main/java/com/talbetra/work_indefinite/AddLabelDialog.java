/*
 * Shows a dialog with one text field that either creates a new label or renames an existing one,
 * and it picks rename mode whenever the fragment was given arguments. In rename mode the arguments
 * supply the current name, the label id and its list position, the field is prefilled, and the
 * button reads Change. The keyboard's enter or done action and the positive button run the same
 * steps: write the non-empty text through LabelDatabase, notify the host activity captured in
 * onAttach, hide the keyboard and dismiss. The host must implement OnLabelAddedListener, because
 * onAttach rejects any other activity.
 */
package com.talbetra.work_indefinite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbetra.work_indefinite.storage.LabelDatabase;

public class AddLabelDialog extends DialogFragment {

    EditText labelInput;
    /**
     * Text for the positive button. The rename check below sets it to Change, and that check must
     * run before the builder reads this field, or the button keeps saying Add.
     */
    String actionLabel = "Add";
    TextView titleTextView;
    /**
     * Host activity, assigned in onAttach. onAttach runs before onCreateDialog, so the handlers
     * below call it without a null check.
     */
    AddLabelDialog.OnLabelAddedListener listener;


    /**
     * Called on the host after the database write. onLabelRenamed gets the list position passed in
     * the arguments, not the database id.
     */
    public interface OnLabelAddedListener {
        void onLabelAdded(String label);
        void onLabelRenamed(int position, String label);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_add_label,null);
        titleTextView = (TextView) dialogView.findViewById(R.id.title_text_view);
        labelInput= (EditText) dialogView.findViewById(R.id.label_input);

        // Arguments being present means rename mode. The keys read are label_name, label_id and
        // label_position.
        if(getArguments()!=null) {
            titleTextView.setText("Change Label Name");
            actionLabel = "Change";
            String currentLabelName = getArguments().getString("label_name");
            labelInput.setText(currentLabelName);
            // Puts the cursor after the last character, for example after the fourth one for Work,
            // so typing appends to the current name.
            labelInput.setSelection(currentLabelName.length());
            labelInput.setHint("Change Label Name");

        }
        // Keyboard
        labelInput.post(new Runnable() {
            @Override
            public void run() {
                // Posted so focus and the soft keyboard are requested after the field is attached,
                // not while the dialog is still being built.
                labelInput.requestFocus();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) labelInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null)
                    inputMethodManager.showSoftInput(labelInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        labelInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Accepts a key event carrying the enter key code or the IME done action. Any
                // other action falls through and returns false, so the field handles it as usual.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String labelInputStr = labelInput.getText().toString();
                    // Empty text skips both the database and the callback, but the keyboard is
                    // still hidden and the dialog still closes.
                    if(labelInputStr.length()!=0) {
                        if(getArguments()!=null) {
                            int id = getArguments().getInt("label_id");
                            new LabelDatabase(getActivity()).renameLabel(id,labelInputStr);
                            listener.onLabelRenamed(getArguments().getInt("label_position"), labelInputStr);
                        }
                        else {
                            new LabelDatabase(getActivity()).addLabel(labelInputStr);
                            listener.onLabelAdded(labelInputStr);
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) labelInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(labelInput.getWindowToken(), 0);
                    AddLabelDialog.this.getDialog().dismiss();
                }
                return false;
            }
        });
        // The positive button's listener is set in the show listener so the dialog stays open on click
        builder.setView(dialogView).setPositiveButton(actionLabel, null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InputMethodManager imm = (InputMethodManager) labelInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(labelInput.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // getButton only returns the button once the dialog is showing, which is why the
                // listener is attached here and not on the builder.
                Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Repeats the editor-action steps above, so a change to one path has to be
                        // made in both.
                        String labelInputStr = labelInput.getText().toString();
                        if (labelInputStr.length() != 0) {
                            if (getArguments() != null) {
                                int id = getArguments().getInt("label_id");
                                new LabelDatabase(getActivity()).renameLabel(id, labelInputStr);
                                listener.onLabelRenamed(getArguments().getInt("label_position"), labelInputStr);
                            } else {
                                new LabelDatabase(getActivity()).addLabel(labelInputStr);
                                listener.onLabelAdded(labelInputStr);
                            }
                        }
                        InputMethodManager imm = (InputMethodManager) labelInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(labelInput.getWindowToken(), 0);
                        dialogInterface.dismiss();

                    }
                });

            }
        });

        return dialog;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity as the listener so we can send events to it
            listener = (AddLabelDialog.OnLabelAddedListener) activity;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnLabelAddedListener");
        }
    }
}
