package com.eldenia.standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost as on a device: its own code runs, so the tab strip holds the tabs the screen adds and only
 * the current tab's page is shown. Robolectric's own TabHost shadow keeps the tabs in a list and shows
 * none of them. Installed for every test through robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowDeviceTabHost extends ShadowViewGroup {

    /** A tab of it as on a device: its indicator and page are given to the TabHost's own code. */
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }
}
