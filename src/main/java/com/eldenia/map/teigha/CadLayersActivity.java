/*
 * Shows the CAD layers screen by handing its layout resource to the base activity's two-argument
 * onCreate.
 */
package com.eldenia.map.teigha;

import android.os.Bundle;

import com.eldenia.map.R;
import com.eldenia.utils.JavadActivity;

public class CadLayersActivity extends JavadActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.layout_cad_layers);
    }
}
