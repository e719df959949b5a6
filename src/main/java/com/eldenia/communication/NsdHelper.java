/*
 * Holds no members; the annotation marks it for Android lint as targeting API level 16.
 */
package com.eldenia.communication;

import android.annotation.TargetApi;

@TargetApi(16)
public class NsdHelper {
}
