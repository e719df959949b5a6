// Stand-in for the ARCore sample screen used for AR stake-out (ARCore is not served): an empty screen that closes at once, since no AR session can run on this host.
package com.google.ar.core.examples.java.helloar;

import android.app.Activity;
import android.os.Bundle;

public class HelloArActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
