/*
 * Dialog fragment that shows a titled radio list and reports choices to one ParamRunnable. Its
 * state lives in public fields set by the four-argument constructor. onCreateDialog builds the
 * AlertDialog from those fields, and the list and Ok listeners share checkedItem. The fragment is
 * retained across configuration changes, and onDestroyView keeps the retained dialog from closing
 * when its view is torn down.
 */
package com.eldenia.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Single-select list: each tap is reported through switchPush, and Ok reports the checked
 * position through okPush. Cancel reports nothing.
 */
public class ListSingleChooserDialog extends AppCompatDialogFragment {
    public CharSequence[] items;
    /**
     * -1 means no row is checked; a row passed in here is reported by Ok even if the user taps
     * nothing.
     */
    public int checkedItem = -1;
    public String title;
    /**
     * With no completion, taps still update checkedItem but nothing is reported.
     */
    public ParamRunnable completion = null;
    @Keep
    public interface ParamRunnable {
        @Keep
        void switchPush(int which);
        @Keep
        void okPush(int which);
    }

    /**
     * Leaves items, title and completion unset and checkedItem at -1.
     */
    public ListSingleChooserDialog() {
        super();
    }

    public ListSingleChooserDialog(
            CharSequence[] items,
            int checkedItem,
            String title,
            ParamRunnable completion) {
        super();
        this.items = items;
        this.checkedItem = checkedItem;
        this.title = title;
        this.completion = completion;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setSingleChoiceItems(items, checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the callback so Ok reports the last tapped row, e.g. taps
                        // on rows 2 then 0 make Ok report 0.
                        checkedItem = which;
                        if(completion != null)
                            completion.switchPush(which);
                    }
                })
                // Ok with nothing checked (-1) reports nothing.
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(completion != null && checkedItem >= 0)
                            completion.okPush(checkedItem);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return builder.create();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is destroyed on a configuration change.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }
}
