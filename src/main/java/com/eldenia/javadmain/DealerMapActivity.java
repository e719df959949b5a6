/*
 * Opens a screen whose WebView loads one fixed dealer locator web page when the activity is
 * created.
 */
package com.eldenia.javadmain;

import android.os.Bundle;
import android.webkit.WebView;

import com.eldenia.utils.JavadActivity;

public class DealerMapActivity extends JavadActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_dealer_map);
        WebView wv = (WebView) findViewById(R.id.webview1);
        wv.loadUrl("http://www.vendor.example/dynamic/Locator");
    }
}
