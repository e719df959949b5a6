/*
 * Declares one callback that shows a device list dialog over a given activity.
 */
package com.eldenia.utils.storage;

import android.app.Activity;

public interface IJustinLinkExchange
{
    void showDeviceListDialog(Activity target_activity);
}
