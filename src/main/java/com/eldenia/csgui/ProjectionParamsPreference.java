/*
 * A dialog preference that shows a read-only table of title and value pairs in the dialog_params
 * layout. The caller fills m_titles and m_params before binding.
 */
package com.eldenia.csgui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

public class ProjectionParamsPreference extends DialogPreference {

    /**
     * Parallel arrays where index i pairs a title with a value. m_params sets the row count, and a
     * shorter m_titles leaves the extra titles blank.
     */
    public String[] m_params=null;
    public String[] m_titles=null;

    public ProjectionParamsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.dialog_params);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        TableLayout linearLayout = (TableLayout) holder.findViewById(R.id.tableLayout);
        // Rows are cleared and rebuilt on every bind so that rebinding does not duplicate them. If
        // either array is null, the layout's existing contents are left as they are.
        if( m_params != null && m_titles != null ) {
            linearLayout.removeAllViews();
            for (int i = 0; i < m_params.length; i++) {
                TableRow tr = new TableRow(linearLayout.getContext());
                TextView textViewTitle = new TextView(linearLayout.getContext());
                if( m_titles.length > i ) {
                    textViewTitle.setText(m_titles[i]);
                }
                tr.addView(textViewTitle);
                TextView textViewValue = new TextView(linearLayout.getContext());
                textViewValue.setText(m_params[i]);
                tr.addView(textViewValue);
                linearLayout.addView(tr);
            }
        }
        super.onBindViewHolder(holder);
    }
}
