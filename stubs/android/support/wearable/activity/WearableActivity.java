// Stand-in for the Wear OS support library's WearableActivity (com.google.android.support:wearable, not
// served): a plain activity that keeps whether ambient mode was switched on; only a watch's system
// enters and leaves ambient mode (onEnterAmbient / onExitAmbient), so here nothing calls them.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {
    boolean _ambientEnabled;

    public final void setAmbientEnabled() {
        _ambientEnabled = true;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onExitAmbient() {
    }
}
