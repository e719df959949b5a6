/*
 * Dialog fragment that shows a multi-choice list titled "Map Points", with the items from
 * pointItems and the entries named by index in selectedItems checked at the start. Each check or
 * uncheck is sent to the completion callback on the UI thread, with the item index and its new
 * state. The Ok button only closes the dialog. The fragment is retained across configuration
 * changes, and the dialog's dismiss message is cleared when the view is destroyed while it is
 * retained.
 */
package com.eldenia.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListMultiChooserDialog extends AppCompatDialogFragment {
    /**
     * Defaults used by the no-argument constructor, where both entries start checked.
     */
    public List<String> pointItems = new ArrayList<>(Arrays.asList("Survey Points", "Design Points"));
    /**
     * Indexes into pointItems, not item strings; null leaves no entry checked at the start.
     */
    public List<Integer> selectedItems = new ArrayList<>(Arrays.asList(0, 1));
    public ParamRunnable completion = null;
    @Keep
    public interface ParamRunnable {
        @Keep
        void run(int which, boolean isChecked);
    }

    /**
     * Public no-argument constructor, so the framework can recreate the fragment; the defaults
     * above then apply.
     */
    public ListMultiChooserDialog() {
        super();
    }

    public ListMultiChooserDialog(
            List<String> items,
            List<Integer> selectedItems,
            ParamRunnable completion) {
        super();
        pointItems = items;
        this.selectedItems = selectedItems;
        this.completion = completion;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        boolean[] selections = null;
        // Indexes missing from selectedItems stay unchecked, and values outside the list range
        // have no effect.
        if(selectedItems != null) {
             selections = new boolean[pointItems.size()];
            for (int indx = 0; indx < pointItems.size(); indx++) {
                if (selectedItems.contains(indx))
                    selections[indx] = true;
                else
                    selections[indx] = false;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Map Points")
                .setMultiChoiceItems(pointItems.toArray(new String[0]), selections,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which,
                                        final boolean isChecked) {
                        if(completion != null)
                            getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                completion.run(which, isChecked);
                                                            }
                                                        }
                            );
                    }
                })
                // Set the action buttons
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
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

        // Cleared only while retained, so no dismiss message is sent as the view is torn down.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }
}
